/*
 * Posts a device's IMEI with model, network and country ids to one of two shop paths and parses
 * the reply. The supported path yields an AvailabilityDS and the register path a MessageDS. Both
 * calls build the same form fields, send them through the client inherited from Model, read the
 * body with the inherited serializer, then release the entity. Failures are printed and swallowed,
 * so callers see only the returned object.
 */
package com.obvavel.unlock;

import com.obvavel.magento.availability.ds.AvailabilityDS;
import com.obvavel.magento.core.MessageDS;
import com.obvavel.magento.core.Model;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;

/**
 * @brief: process Availability and register unlock requests from MagentoID
 */
@SuppressWarnings("deprecation")
public class Availability extends Model {
        /**
         * Both paths receive the same four form fields; only the type the reply is read into
         * differs.
         */
        final private static String AVAILABILITY = "/xmlconnect/unlock/supported";
    	final private static String REGISTER     = "/xmlconnect/unlock/register";
        private AvailabilityDS ds;
	
	
	/**
	 * Reads the stream line by line and ends every line with \n, so \r\n endings become \n and a
	 * last line without a newline still gets one. On a read error it returns the text read so far,
	 * and the stream is closed in every case.
	 */
	private static String convertStreamToString(java.io.InputStream is) {
		java.io.BufferedReader reader = new java.io.BufferedReader(new java.io.InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
	
		String line;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
				}
			} 
		catch (java.io.IOException e) {
			e.printStackTrace();
			} 
		finally { 
			try { is.close();} 
			catch (java.io.IOException e) {e.printStackTrace();}
			} 
		return sb.toString();
		}
	
        /**
         * Returns the ds field. If any step throws, null is returned, never an earlier call's
         * result.
         */
        public AvailabilityDS fetchAvailability(String IMEI, Long ModelID, Long NetworkID, Long CountryID) {
                HttpResponse response;
                ds = null;
                try {
                        // send parameters
                        List<NameValuePair> postParams = new ArrayList<NameValuePair>(2);
                        postParams.add(new BasicNameValuePair("imei",IMEI));
                        // A null id throws NullPointerException here, which the Exception catch
                        // below swallows, so the method returns null.
                        postParams.add(new BasicNameValuePair("model",ModelID.toString()));
                        postParams.add(new BasicNameValuePair("network",NetworkID.toString()));
                        postParams.add(new BasicNameValuePair("country",CountryID.toString()));
                        
                        // open service request url
                        response = client.fetchUrlPost2(AVAILABILITY,postParams);
                        // read response
                        ds = serializer.read(AvailabilityDS.class,response.getEntity().getContent());
                        // Releases what is left of the body; it must come after the read, which
                        // still needs the stream.
                        response.getEntity().consumeContent();
                        // A reply without a status counts as success, and that is the value
                        // Service.setService checks before keeping the selection.
                        if (ds.getStatus()==null) ds.setStatus("success");
                        }
                catch (ClientProtocolException e) {e.printStackTrace();}
                catch (IOException e) {e.printStackTrace();}
                catch (Exception e) {e.printStackTrace();}
        	
        	return ds;
        }
        
        public MessageDS register(String IMEI, Long ModelID, Long NetworkID, Long CountryID) {
                HttpResponse response;
                // Starts with an empty message rather than null, so callers get this default
                // object on failure; no status default is applied here as in fetchAvailability.
                MessageDS ds = new MessageDS();
                try {
                        // send parameters
                        List<NameValuePair> postParams = new ArrayList<NameValuePair>(2);
                        postParams.add(new BasicNameValuePair("imei",IMEI));
                        postParams.add(new BasicNameValuePair("model",ModelID.toString()));
                        postParams.add(new BasicNameValuePair("network",NetworkID.toString()));
                        postParams.add(new BasicNameValuePair("country",CountryID.toString()));
                                
                        // open service request url
                        response = client.fetchUrlPost2(REGISTER,postParams);
                        // read response
                        ds = serializer.read(MessageDS.class,response.getEntity().getContent());
                        response.getEntity().consumeContent();
                        }
                catch (ClientProtocolException e) {e.printStackTrace();}
                catch (IOException e) {e.printStackTrace();}
                catch (Exception e) {e.printStackTrace();}
                	
                return ds;
        }
	
}
