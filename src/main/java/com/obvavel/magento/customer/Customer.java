/*
 * Wraps the customer-account calls of the store's xmlconnect endpoints. Each public method sends a
 * GET or a form POST through the inherited client, parses the response body with the inherited
 * serializer into a data object, and returns it. Several methods also keep their result in public
 * fields (CustomerDs, AddressDs, OrdersDs, OrderDetailsDs, the two IMEI lists and the shared ds),
 * so later calls such as the address helpers read whatever an earlier fetch left there. Many calls
 * default a missing status to "success", and some ask mApp to forward to customer login when an
 * "error" status comes with logged_in "0". Exceptions are printed and swallowed, so a failed call
 * returns whatever state it had.
 */
package com.obvavel.magento.customer;

import com.obvavel.magento.core.MessageDS;
import com.obvavel.magento.core.Model;
import com.obvavel.magento.customer.ds.AddressDS;
import com.obvavel.magento.customer.ds.AddressItemDS;
import com.obvavel.magento.customer.ds.CustomerDS;
import com.obvavel.magento.customer.ds.FieldDS;
import com.obvavel.magento.customer.ds.FieldsetDS;
import com.obvavel.magento.customer.ds.OrderDetailsDS;
import com.obvavel.magento.customer.ds.OrdersDS;
import com.obvavel.magento.customer.ds.PendingIMEIsDS;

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

/**
 * Relies on client, serializer and mApp inherited from Model; none of them is set up here, so they
 * must be ready before any fetch method is called.
 */
public class Customer extends Model {

	
	/**
	 * Endpoint paths are relative and passed to the client unchanged: GET calls go through
	 * fetchUrl2 and POST calls through fetchUrlPost2.
	 */
	private static final String ACCOUNT_INFO = "/xmlconnect/customer/form/edit/1";
	private static final String ACCOUNT_EDIT = "/xmlconnect/customer/edit";
	private static final String ACCOUNT_ADDRESS = "/xmlconnect/customer/address";
	private static final String ACCOUNT_ORDERLIST = "/xmlconnect/customer/orderList";
	private static final String ACCOUNT_ORDERDETAILS = "/xmlconnect/customer/orderDetails";
	private static final String CUSTOMER_IS_LOGGINED = "/xmlconnect/customer/isloggined";
	private static final String ACCOUNT_SAVEADDRESS = "/xmlconnect/customer/saveAddress";
	private static final String ACCOUNT_TICKET_CREATE = "/xmlconnect/customer/ticketcreate";
	private static final String LOGIN = "/xmlconnect/customer/login";
	private static final String REGISTER = "/xmlconnect/customer/save";
	private static final String LOGOUT = "/xmlconnect/customer/logout";
	private static final String FORGOT_PASSWORD = "/xmlconnect/customer/forgotPassword";
		
	/*
	*	Magento Data Model Properties
	*********************************************************************************/
    public CustomerDS CustomerDs;
    /**
     * Filled by fetchCustomerAddress, which getAccountInfo also calls; hasAddress and the billing
     * and shipping lookups read only this cached copy and never fetch it themselves.
     */
    public AddressDS AddressDs;
    /**
     * Order list built up by fetchOrderList: a fresh fetch replaces it, and an addmode fetch
     * appends to its items.
     */
    public OrdersDS OrdersDs;
    /**
     * Details of the order last requested through fetchOrderDetails.
     */
    public OrderDetailsDS OrderDetailsDs;
    /**
     * Shared message object reused by login, logout, register, edit and the other message calls.
     * Each call overwrites it. A failed sign-in or registration leaves null; another failed call
     * returns whatever the previous call left here.
     */
    public MessageDS ds;	
    
    /**
     * Caches for fetchLastCompletedOrderList and fetchPendingOrderList, which parse the same
     * PendingIMEIsDS shape from two different endpoints.
     */
    public PendingIMEIsDS LastCompletedIMEIsDs;
    public PendingIMEIsDS PendingIMEIsDs;
    
    /**
     * These paths are used by the order-list, pending-list and token sign-in calls further down.
     */
    private static final String ACCOUNT_LASTCOMPLETEDORDERLIST = "/xmlconnect/customer/lastcompletedordersList";
    private static final String ACCOUNT_PENDINGORDERLIST = "/xmlconnect/customer/pendingordersList";
    private static final String FACEBOOKLOGIN = "/xmlconnect/customer/facebooklogin";
	
    
    /**
     * Posts an empty form and caches the parsed list. If the request or the parse throws, the
     * field keeps its earlier value, and that value is returned; on a first call it is null.
     */
    public PendingIMEIsDS fetchLastCompletedOrderList(){
        try {
        	List<NameValuePair> postValuePairs = new ArrayList<NameValuePair>(2);
        	HttpResponse response = client.fetchUrlPost2(ACCOUNT_LASTCOMPLETEDORDERLIST, postValuePairs);  
            LastCompletedIMEIsDs = 
            		serializer.read(PendingIMEIsDS.class,  response.getEntity().getContent());
    		// Releases the entity content once the serializer has read it, so the response is not
    		// left half-read.
    		response.getEntity().consumeContent();
    		// A reply without a status counts as success, which also keeps the equalsIgnoreCase
    		// check below from running on null.
    		if (LastCompletedIMEIsDs.getStatus() == null)
    			LastCompletedIMEIsDs.setStatus("success");
    		if (LastCompletedIMEIsDs.getStatus().equalsIgnoreCase("error")) {
    			// Only an error that also reports logged_in "0" sends the user to login; other
    			// errors are returned as they are for the caller to inspect.
    			if (LastCompletedIMEIsDs.getLogged_in().equalsIgnoreCase("0")) {
    				mApp.forwardLoginCustomer();    				    			
    			}   			
    		}    		
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } 
        return LastCompletedIMEIsDs; 	
    }

    /**
     * Same flow as fetchLastCompletedOrderList against the pending-orders endpoint, caching into
     * PendingIMEIsDs and returning the earlier value if anything throws.
     */
    public PendingIMEIsDS fetchPendingOrderList(){
        try {
        	List<NameValuePair> postValuePairs = new ArrayList<NameValuePair>(2);
        	HttpResponse response = client.fetchUrlPost2(ACCOUNT_PENDINGORDERLIST, postValuePairs);  
            PendingIMEIsDs = 
            		serializer.read(PendingIMEIsDS.class,  response.getEntity().getContent());
    		response.getEntity().consumeContent();
    		if (PendingIMEIsDs.getStatus() == null)
    			PendingIMEIsDs.setStatus("success");
    		if (PendingIMEIsDs.getStatus().equalsIgnoreCase("error")) {
    			if (PendingIMEIsDs.getLogged_in().equalsIgnoreCase("0")) {
    				mApp.forwardLoginCustomer();    				    			
    			}
    		}    		
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } 
        return PendingIMEIsDs; 	
    }

//************************************************************************************************************
// Account Address Commands
//************************************************************************************************************
    public Boolean hasAddress() {
    	// True only when an address list has already been fetched and holds at least one item.
    	if (AddressDs != null) {
    		if (AddressDs.getItems() != null) {
    			if (AddressDs.getItems().size() > 0 )
    				return true;
    		}
    	}
    	return false;
    }
    
    /**
     * Billing and shipping are treated as one address when their entity ids match, ignoring case.
     * Without both a default billing and a default shipping address the answer is false.
     */
    public Boolean hasDifferentShippingAddress(){
    	// Example: billing entity id "12" with shipping id "12" gives false, while "12" with "15"
    	// gives true.
    	if (getBillingAddress() != null && getShippingAddress() != null) {
    		if (getBillingAddress().getEntity_id().equalsIgnoreCase(getShippingAddress().getEntity_id()))
    			return false;
    		else
    			return true;
    	}
    	else
    		return false;
    	
    }
    
    /**
     * Returns the first item in list order whose default_billing is non-null. The value itself is
     * not inspected, so any non-null marker counts.
     */
    public AddressItemDS getBillingAddress(){
    	if (hasAddress()) {
    		for (AddressItemDS d : AddressDs.getItems()) {
    			if (d.getDefault_billing() != null)
    				return d;
    		}
    	}
    	return null;
    }
    
    /**
     * Same search as getBillingAddress, using default_shipping; a single item may be returned by
     * both.
     */
    public AddressItemDS getShippingAddress(){
    	if (hasAddress()) {
    		for (AddressItemDS d : AddressDs.getItems()) {
    			if (d.getDefault_shipping() != null)
    				return d;
    		}
    	}
    	return null;    	
    }

//************************************************************************************************************
// Order Detail List Commands
//************************************************************************************************************
    public OrderDetailsDS fetchOrderDetails(Long order_id){
    	// Cleared before the request so a failure leaves OrderDetailsDs null instead of holding an
    	// older order's details.
    	OrderDetailsDs = null;
    	OrderDetailsDS ds = null;
        try {
        	List<NameValuePair> postValuePairs = new ArrayList<NameValuePair>(2);
        	// String.valueOf turns the Long into its decimal text, for example 1042 becomes
        	// "1042", and a null order_id becomes the text "null".
        	postValuePairs.add(new BasicNameValuePair("order_id",String.valueOf(order_id)));
        	HttpResponse response = client.fetchUrlPost2(ACCOUNT_ORDERDETAILS, postValuePairs);   
            ds = 
            		serializer.read(OrderDetailsDS.class,  response.getEntity().getContent());
    		response.getEntity().consumeContent();
    		if (ds.getStatus() == null)
    			ds.setStatus("success");
    		// Cached only after the parse succeeded and the status was defaulted; the local copy
    		// is what the method returns, so a failure returns null.
    		OrderDetailsDs = ds;

        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } 
        return ds;
    }  
    
//************************************************************************************************************
// Order List Commands
//************************************************************************************************************
    public OrdersDS fetchOrderList(int offset, Boolean addmode){
    	OrdersDS ds = null;
        try {
        	List<NameValuePair> postValuePairs = new ArrayList<NameValuePair>(2);
        	// The offset goes to the server as text, for example 20, and selects which page of
        	// orders is returned.
        	postValuePairs.add(new BasicNameValuePair("offset",String.valueOf(offset)));
        	HttpResponse response = client.fetchUrlPost2(ACCOUNT_ORDERLIST, postValuePairs);   
            ds = 
            		serializer.read(OrdersDS.class,  response.getEntity().getContent());
    		response.getEntity().consumeContent();
    		if (ds.getStatus() == null)
    			ds.setStatus("success");
    		// An error together with logged_in "0" forwards to login, but the parsed page is still
    		// merged or stored below.
    		if (ds.getStatus().equalsIgnoreCase("error")) {
    			if (ds.getLogged_in().equalsIgnoreCase("0")) {
    				mApp.forwardLoginCustomer();    				    			
    			}
    		}
    		// With addmode true the new page's items are appended to the existing OrdersDs list,
    		// so a fresh fetch must have filled it first. With addmode false the parsed page
    		// replaces it.
    		if (addmode) {
    			// append list
    			for (int i = 0; i < ds.getItems().size(); i++ ) {
    				OrdersDs.getItems().add(ds.getItems().get(i));
    			}    			    			
    		}
    		else {
    			// fresh list    	
    			OrdersDs = ds;
    		}    		
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } 
        // Returns the cached list, not the parsed page. After an append this is the combined list:
        // 10 cached items plus a page of 10 gives 20.
        return OrdersDs;
    }          
    
    /**
     * Replaces AddressDs with the parsed reply on success and does no status checking. On failure
     * the previous AddressDs is returned.
     */
    public AddressDS fetchCustomerAddress(){
        try {  
            HttpResponse response = client.fetchUrl2(ACCOUNT_ADDRESS);                                 
            AddressDs = 
            		serializer.read(AddressDS.class,  response.getEntity().getContent());
    		response.getEntity().consumeContent();

        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } 
        return AddressDs;
    }  	
    
    /**
     * Stores the reply in the shared ds, so a failure returns whatever the previous message call
     * left there.
     */
    public MessageDS fetchCustomerIsLoggined() {
    	try {
    		HttpResponse response = client.fetchUrl2(CUSTOMER_IS_LOGGINED);   
    		ds = serializer.read(MessageDS.class, response.getEntity().getContent());
    		response.getEntity().consumeContent();
    	} catch (ClientProtocolException e) {
    		e.printStackTrace();
    	} catch (IOException e) {
    		e.printStackTrace();
    	} catch (Exception e) {
    		e.printStackTrace();
    	}  
    	return ds;
    }      
    
    /**
     * Same pattern as fetchCustomerIsLoggined against the logout endpoint, overwriting the shared
     * ds.
     */
    public MessageDS Logout() {
    	try {
    		HttpResponse response = client.fetchUrl2(LOGOUT);   
    		ds = serializer.read(MessageDS.class, response.getEntity().getContent());
    		response.getEntity().consumeContent();
    	} catch (ClientProtocolException e) {
    		e.printStackTrace();
    	} catch (IOException e) {
    		e.printStackTrace();
    	} catch (Exception e) {
    		e.printStackTrace();
    	}  
    	return ds;
    }     
    
    public MessageDS forgotPassword(String Username) {
    	try {
    		List<NameValuePair> postValuePairs = new ArrayList<NameValuePair>(2);
    		// The Username argument is posted under the key "email".
    		postValuePairs.add(new BasicNameValuePair("email", Username));
    		HttpResponse response = client.fetchUrlPost2(FORGOT_PASSWORD, postValuePairs);
    		ds = serializer.read(MessageDS.class, response.getEntity().getContent());
    		response.getEntity().consumeContent();
    	} catch (ClientProtocolException e) {
    		e.printStackTrace();
    	} catch (IOException e) {
    		e.printStackTrace();
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	return ds;
    } 
    
    
    /**
     * Returns the shared ds filled with first name, last name and email taken from the
     * account_info fieldset of the edit form. The whole form is kept in CustomerDs.
     */
    public MessageDS getAccountInfo() {
    	// This method fills the shared ds in place, and creates it only when no earlier call such
    	// as Login has left one, so the catch blocks below always have it to mark.
    	if (ds == null)
    		ds = new MessageDS();
    	try {  
            HttpResponse response = client.fetchUrl2(ACCOUNT_INFO);                     
            CustomerDs = 
            		serializer.read(CustomerDS.class,  response.getEntity().getContent());
    		response.getEntity().consumeContent();
    		// Status and the name fields are reset first so values from an earlier call never
    		// show through.
    		ds.setStatus("success");
    		ds.setFirstname(null);
    		ds.setLastname(null);
    		ds.setEmail(null);
			if (CustomerDs.getStatus() == null)
				CustomerDs.setStatus("success");
			if (!CustomerDs.getStatus().equalsIgnoreCase("error")) {
				// fetchCustomerAddress runs inside this loop, once per fieldset, so a form with
				// three fieldsets makes three address requests and AddressDs holds the last reply.
				for (FieldsetDS fieldset : CustomerDs.getFieldset()) {
					// Only the fieldset with id account_info supplies values, and field ids are
					// matched ignoring case.
					if (fieldset.getId().equalsIgnoreCase("account_info")){
							for (FieldDS field : fieldset.getField()){
								if (field.getId().equalsIgnoreCase("firstname"))
									ds.setFirstname(field.getValue());
								if (field.getId().equalsIgnoreCase("lastname"))
									ds.setLastname(field.getValue());
								if (field.getId().equalsIgnoreCase("email"))
									ds.setEmail(field.getValue());
							}
					}
					fetchCustomerAddress();
				}
				// A reply that is not an error but carries no firstname field is still reported as
				// an error, because the name is the one value checked.
				if (ds.getFirstname() == null) {
	    			ds.setStatus("error");
    				ds.setText("error retrieving account information - unknown server response");
				}
			}
    		else {
    			// The server's own text is appended, so the caller sees why the form could not be
    			// read.
    			ds.setStatus("error");
    			ds.setText("error retrieving account information - " + CustomerDs.getText()); 			
    			if (CustomerDs.getLogged_in().equalsIgnoreCase("0"))
    				mApp.forwardLoginCustomer();
    		}

        } catch (ClientProtocolException e) {
            e.printStackTrace();
			// Each failure path marks the shared ds the same way, so a caller only needs to test
			// its status.
			ds.setStatus("error");
			ds.setText("error retrieving account information");
        } catch (IOException e) {
            e.printStackTrace();
			ds.setStatus("error");
			ds.setText("error retrieving account information");
        } catch (Exception e) {
            e.printStackTrace();
			ds.setStatus("error");
			ds.setText("error retrieving account information");
        } 
        return ds;
    }
    
    // Convert Http Response into a single string
    private static String convertStreamToString(InputStream is) {
        // InputStreamReader is built without a charset, so the bytes are decoded with the platform
        // default.
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        try {
                // Each line is appended with "\n", so "\r\n" endings become "\n" and any text that
                // was read ends with a newline.
                while ((line = reader.readLine()) != null) {
                        sb.append(line + "\n");
                }
        } catch (IOException e) {
        	e.printStackTrace();
        } finally {
                try {
                        // The stream is closed in finally even when reading fails, and whatever
                        // was read before the failure is returned.
                        is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
        return sb.toString();
    }
    
    /*
     * Register a new user
     */   
    public MessageDS register(String Email, String Password, String FirstName, String LastName)  {
    	// Cleared first: a failed request leaves null, not an earlier call's reply.
    	ds = null;

        try {  
        	List<NameValuePair> postValuePairs = new ArrayList<NameValuePair>(2);
        	postValuePairs.add(new BasicNameValuePair("firstname", FirstName));
        	postValuePairs.add(new BasicNameValuePair("lastname", LastName));
        	postValuePairs.add(new BasicNameValuePair("email", Email));
        	postValuePairs.add(new BasicNameValuePair("password", Password));
        	// The one password is sent both as password and as confirmation, so the two values
        	// always match.
        	postValuePairs.add(new BasicNameValuePair("confirmation", Password));
            HttpResponse response = client.fetchUrlPost2(REGISTER, postValuePairs);                    
            ds =
            		serializer.read(MessageDS.class,  response.getEntity().getContent());
    		response.getEntity().consumeContent();

        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } 
        return ds;
    } 
    
    /**
     * Returns the shared ds. On a non-error reply it is filled with the submitted names and email
     * so the caller can show them without fetching the account again.
     */
    public MessageDS edit(Boolean change_password, String Email, String Password, String NewPassword, String FirstName, String LastName)  {
        try {  
        	List<NameValuePair> postValuePairs = new ArrayList<NameValuePair>(2);
        	postValuePairs.add(new BasicNameValuePair("firstname", FirstName));
        	postValuePairs.add(new BasicNameValuePair("lastname", LastName));
        	postValuePairs.add(new BasicNameValuePair("email", Email));
        	
        	// The password fields are added only when change_password is true. Without them only
        	// names and email are posted.
        	if (change_password) {
        		postValuePairs.add(new BasicNameValuePair("change_password", "1"));
        		postValuePairs.add(new BasicNameValuePair("current_password", Password));
        		postValuePairs.add(new BasicNameValuePair("password", NewPassword));
        		postValuePairs.add(new BasicNameValuePair("confirmation", NewPassword));
        	}
            HttpResponse response = client.fetchUrlPost2(ACCOUNT_EDIT, postValuePairs);                    
            ds =
            		serializer.read(MessageDS.class,  response.getEntity().getContent());
    		response.getEntity().consumeContent();
    		if (ds.getStatus() == null)
    			ds.setStatus("success");
    		if (ds.getStatus().equalsIgnoreCase("error")) {
    			if (ds.getLogged_in().equalsIgnoreCase("0")) {
    				mApp.forwardLoginCustomer();				
    			}
    		}
    		else {
    			// These values come from the arguments, not from the server reply, and isLoggined
    			// is set to "1".
    			ds.setEmail(Email);
    			ds.setFirstname(FirstName);
    			ds.setLastname(LastName);
    			ds.setIsLoggined("1");
    		}

        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } 
        return ds;
    } 
    
    public MessageDS ticketcreate(String Name, String Subject, String Description, String Email)  {
    	// Starts as an empty MessageDS, so a failed request returns an object with no status
    	// instead of null.
    	MessageDS actionDs = new MessageDS();
        try {
        	List<NameValuePair> postValuePairs = new ArrayList<NameValuePair>(2);
        	postValuePairs.add(new BasicNameValuePair("name",Name));
        	postValuePairs.add(new BasicNameValuePair("subject",Subject));
        	// The Description parameter is posted under the key "comment". The parsed reply goes
        	// into this local object, not the shared ds.
        	postValuePairs.add(new BasicNameValuePair("comment",Description));
        	postValuePairs.add(new BasicNameValuePair("email",Email));
        	HttpResponse response = client.fetchUrlPost2(ACCOUNT_TICKET_CREATE, postValuePairs);                    
            actionDs =
            		serializer.read(MessageDS.class,  response.getEntity().getContent());
    		response.getEntity().consumeContent();
    		// As elsewhere, a reply without a status counts as success.
    		if (actionDs.getStatus() == null) 
    			actionDs.setStatus("success");
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } 
        return actionDs;   	
    }

    /**
     * Posts one address form. A null id creates an address and a non-null id updates that address.
     * The reply goes into a local object, so the shared ds and AddressDs are untouched.
     */
    public MessageDS saveAddress(Long id, 
    							String FirstName, 
    							String LastName, 
    							String Company, 
    							String CountryCode, 
    							String Region, 
    							Long RegionID, 
    							String City, 
    							String Street1, 
    							String Street2, 
    							String Zip, 
    							String Phone,
    							Boolean default_billing,
    							Boolean default_shipping)  {
    	// An empty object is returned if the request fails, so callers should treat a null status
    	// as failure.
    	MessageDS actionDs = new MessageDS();
        try {
        	List<NameValuePair> postValuePairs = new ArrayList<NameValuePair>(2);

        	// The id is omitted for a new address, and that is how the two cases differ in the
        	// posted form.
        	if (id != null)
        		postValuePairs.add(new BasicNameValuePair("id", id.toString()));
        	
        	// A null default_billing sends no flag at all, while true or false sends "1" or "0".
        	if (default_billing != null) {
        		postValuePairs.add(new BasicNameValuePair("default_billing",default_billing ? "1" : "0"));
        	}
        	
        	// For a new address (id null) default_shipping is always "1", whatever the argument
        	// holds. For an existing one it is sent only when given.
        	if (default_shipping != null || id == null) {
        		if (id == null)
        			postValuePairs.add(new BasicNameValuePair("default_shipping","1"));
        		else
        			postValuePairs.add(new BasicNameValuePair("default_shipping",default_shipping ? "1" : "0"));
        	}
        	
        	postValuePairs.add(new BasicNameValuePair("firstname",FirstName));
        	postValuePairs.add(new BasicNameValuePair("lastname",LastName));
        	// A null company is sent as an empty value, so the field is always present.
        	if (Company != null)
        		postValuePairs.add(new BasicNameValuePair("company",Company));
        	else
        		postValuePairs.add(new BasicNameValuePair("company",""));
        	postValuePairs.add(new BasicNameValuePair("country_id",CountryCode));
        	postValuePairs.add(new BasicNameValuePair("region",Region));
        	// region_id is sent only when given, while region is always sent as text.
        	if (RegionID != null)
        		postValuePairs.add(new BasicNameValuePair("region_id",RegionID.toString()));       	
        	postValuePairs.add(new BasicNameValuePair("city",City));
        	String valstreet2 = "";
        	if (Street2 != null)
        		valstreet2 = Street2;
        	// Two street[] entries are always posted. A null Street2 becomes "", so Street1 "Main
        	// St 5" with no Street2 posts "Main St 5" and "".
        	postValuePairs.add(new BasicNameValuePair("street[]",Street1));
        	postValuePairs.add(new BasicNameValuePair("street[]",valstreet2));
        	postValuePairs.add(new BasicNameValuePair("postcode",Zip));
        	postValuePairs.add(new BasicNameValuePair("telephone",Phone));

        	
        	HttpResponse response = client.fetchUrlPost2(ACCOUNT_SAVEADDRESS, postValuePairs);                    
        	actionDs =
            		serializer.read(MessageDS.class,  response.getEntity().getContent());
    		response.getEntity().consumeContent();
    		if (actionDs.getStatus() == null) 
    			actionDs.setStatus("success");

        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } 
        return actionDs;       	
    }
    
    public MessageDS Login(String Username, String Password)  {
    	// Cleared first: a failed request leaves null, not an earlier call's reply.
    	ds = null;
        try {  
        	// Posts username, password and a fixed app_code. The reply replaces the shared ds only
        	// after a successful parse.
        	List<NameValuePair> postValuePairs = new ArrayList<NameValuePair>(3);
        	postValuePairs.add(new BasicNameValuePair("username", Username));
        	postValuePairs.add(new BasicNameValuePair("password", Password));
        	postValuePairs.add(new BasicNameValuePair("app_code", "enand4"));
            HttpResponse response = client.fetchUrlPost2(LOGIN, postValuePairs);                    
            ds =
            		serializer.read(MessageDS.class,  response.getEntity().getContent());
    		response.getEntity().consumeContent();

        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } 
        return ds;      	
    } 
    
    public MessageDS FacebookLogin(String token)  {
    	// Cleared first: a failed request leaves null, not an earlier call's reply.
    	ds = null;
        try {  
        	
        	// Sends only the token and the same fixed app_code, with no username or password, and
        	// stores the parsed reply in the shared ds.
        	List<NameValuePair> postValuePairs = new ArrayList<NameValuePair>(3);
        	postValuePairs.add(new BasicNameValuePair("token", token));
        	postValuePairs.add(new BasicNameValuePair("app_code", "enand4"));
            HttpResponse response = client.fetchUrlPost2(FACEBOOKLOGIN, postValuePairs);                    
            ds =
            		serializer.read(MessageDS.class,  response.getEntity().getContent());
    		response.getEntity().consumeContent();

        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } 
        return ds;      	
    }     
}
