/*
 * Fetches the app configuration over HTTP POST, parses it with Simple XML into a ConfigurationDS
 * and keeps it in ds, asking mApp to save its cache. The static lastcheckUTC is sent as updated_at
 * and reset after each parsed response, so all instances share one checkpoint.
 */
package com.obvavel.magento.configuration;

import android.util.Log;

import com.obvavel.magento.configuration.ds.ConfigurationDS;
import com.obvavel.magento.core.Model;
import com.obvavel.utils.SysPhone;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "root",strict=false)
public class Configuration extends Model {

	//xml methods names
	private static final String CONFIGURATION 	= "/xmlconnect/configuration/index/app_code/%s/screen_size/%sx%s";	

	@Element(name = "ds", required = false)
	public ConfigurationDS ds;

	@Element(name = "lastcheckUTC", required = false)
	public static Long lastcheckUTC = 0L;

	/**
	 * Example: w=480, h=800 requests
	 * /xmlconnect/configuration/index/app_code/enand4/screen_size/480x800. Exceptions are only
	 * printed; one thrown before parsing leaves ds and lastcheckUTC unchanged.
	 */
	public void load(Integer w, Integer h) {
		String url = String.format(CONFIGURATION, "enand4", w, h);
		HttpResponse response;
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>(2);
			params.add(new BasicNameValuePair("updated_at", lastcheckUTC.toString()));
			params.add(new BasicNameValuePair("model", SysPhone.getModel()));
			params.add(new BasicNameValuePair("imei", mApp.imei));
			 
			response = client.fetchUrlPost2(url,params);
			ConfigurationDS dstmp = serializer.read(ConfigurationDS.class, response.getEntity().getContent());
			response.getEntity().consumeContent();	
			
			//save this checkpoint
			if (dstmp != null){					
				// Set before the status check, so even an "error" response moves the checkpoint
				// forward while ds is kept.
				lastcheckUTC = System.currentTimeMillis(); 
				// A missing status counts as success. With status "error" neither ds nor the cache
				// is touched. Otherwise ds is replaced unless no_changes is "1", and the cache is
				// saved in both cases.
				if (dstmp.getStatus()!=null){
					if (!dstmp.getStatus().equalsIgnoreCase("error")){
						
						//update loaded configuration only if no_changes!=1
						Boolean nochange = false;
						if(dstmp.getNoChanges()!=null && dstmp.getNoChanges().equalsIgnoreCase("1")){
							nochange = true;
						}
						if (!nochange){
							ds = dstmp;
							mApp.saveConfigurationCache();
						} else {
							mApp.saveConfigurationCache();
						}
						
					}
				} else {
					ds = dstmp;
					mApp.saveConfigurationCache();
				}								
			} 
				
							
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads the stream line by line, appending "\n" after each line, and closes it before logging
	 * the text. Over 4000 characters it logs in chunks: e.g. 9000 characters give l=2 and chunks
	 * [0,4000), [4000,8000) and [8000,9000).
	 */
	private static String convertStreamToString(java.io.InputStream is) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		 
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		Log.v("imei-unlocker","sb.toString().length = "+sb.length());
		
		if (sb.toString().length() > 4000) {
			int i = 0;
			int l = sb.length() / 4000;
			for (i=0; i<=l; i++){//log in chunks of 4000 characters
				if (((i+1) * 4000) >= sb.toString().length()) {
					Log.v("imei-unlocker","chunk "+i+" of "+l+":"+sb.toString().substring((i * 4000)));
				} else {
					Log.v("imei-unlocker","chunk "+i+" of "+l+":"+sb.toString().substring((i * 4000), (i+1) * 4000));
				}				
			}
		} else {
			Log.v("imei-unlocker",sb.toString());
		}
		return sb.toString();
	}
	
	
	
}
