/*
 * Sends cart, checkout and PayPal requests to xmlconnect paths through the inherited client and
 * parses each XML reply with the inherited serializer into a MessageDS, CartDS or ShippingDS. Each
 * call builds its POST parameters, fetches, reads the body and then consumes the entity, and a
 * reply without a status is marked "success". Exceptions are printed. The four PayPal methods then
 * return a MessageDS with status "error", while the other MessageDS methods return null.
 * getCartInfo calls getShippingMethods after a good cart read, so the public CartDs and shippingDs
 * fields then hold the latest replies.
 */
package com.obvavel.magento.cart;

import com.obvavel.magento.cart.ds.CartDS;
import com.obvavel.magento.cart.ds.ShippingDS;
import com.obvavel.magento.core.MessageDS;
import com.obvavel.magento.core.Model;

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

public class Cart extends Model 
{
	/**
	 * Relative paths handed to the client's fetch methods; paypalReturn posts to a url given by
	 * its caller instead.
	 */
	private static final String CART_INFO = "/xmlconnect/cart/shoppingCart";
	private static final String CHECKOUT_SHIPPINGMETHODSLIST = "/xmlconnect/checkout/shippingmethodsList";
	private static final String CART_ADD = "/xmlconnect/cart/add";
	private static final String CART_DELETE = "/xmlconnect/cart/delete";
	private static final String CART_ADD_COUPON = "/xmlconnect/cart/coupon";
	private static final String CART_SAVEORDER = "/xmlconnect/unlock/saveOrder";
	private static final String CART_INACTIVATEQUOTE = "/xmlconnect/unlock/inactivateQuote";
	private static final String CART_SAVE_SHIPPINGMETHOD = "/xmlconnect/checkout/saveShippingMethod";
	private static final String ACCOUNT_PAYPAL_START = "/xmlconnect/paypal_mecl/start";
	private static final String ACCOUNT_PAYPAL_PLACEORDER = "/xmlconnect/paypal_mecl/placeOrder";
	private static final String ACCOUNT_PAYPAL_RETURN = "/xmlconnect/paypal_mecl/return";
	private static final String ACCOUNT_PAYPAL_CANCEL = "/xmlconnect/paypal_mecl/cancel";
	
	/**
	 * Last cart read by getCartInfo; if a later fetch fails, this same object is kept with its old
	 * contents and gets status "error".
	 */
	public CartDS CartDs;
	/**
	 * Replaced with a fresh ShippingDS on each getShippingMethods call, so a failed fetch reports
	 * on an empty object.
	 */
	public ShippingDS shippingDs;

	/**
	 * Posts an empty parameter list. Any exception leaves ActionDs null, and the check below turns
	 * that into a MessageDS with status "error", so this method does not return null.
	 */
	public MessageDS paypalStart() {
		MessageDS ActionDs = null;
		try {
			List<NameValuePair> postParams = new ArrayList<NameValuePair>(2);
			HttpResponse response = client.fetchUrlPost2(ACCOUNT_PAYPAL_START,
					postParams);
			ActionDs = serializer.read(MessageDS.class, response
					.getEntity().getContent());
			// Runs only after a successful read; if read throws, the entity is not consumed here.
			response.getEntity().consumeContent();

			// A reply without a status element counts as success.
			if (ActionDs.getStatus() == null) {
				ActionDs.setStatus("success");
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (ActionDs == null) {
			ActionDs = new MessageDS();
			ActionDs.setStatus("error");
		}
		return ActionDs;
	}
	
	/**
	 * Same flow as paypalStart, posted to the place-order path.
	 */
	public MessageDS paypalPlaceOrder() {
		MessageDS ActionDs = null;
		try {
			List<NameValuePair> postParams = new ArrayList<NameValuePair>(2);
			HttpResponse response = client.fetchUrlPost2(
					ACCOUNT_PAYPAL_PLACEORDER, postParams);
			ActionDs = serializer.read(MessageDS.class, response
					.getEntity().getContent());
			response.getEntity().consumeContent();
			if (ActionDs.getStatus() == null) {
				ActionDs.setStatus("success");
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (ActionDs == null) {
			ActionDs = new MessageDS();
			ActionDs.setStatus("error");
		}
		return ActionDs;
	}
	
	/**
	 * The only call here that takes its URL from the caller and posts through fetchUrlPostGeneral
	 * rather than fetchUrlPost2.
	 */
	public MessageDS paypalReturn(String url) {
		MessageDS ActionDs = null;
		try {
			List<NameValuePair> postParams = new ArrayList<NameValuePair>(2);
			HttpResponse response = client.fetchUrlPostGeneral(url, postParams);
			ActionDs = serializer.read(MessageDS.class, response
					.getEntity().getContent());
			response.getEntity().consumeContent();
			if (ActionDs.getStatus() == null) {
				ActionDs.setStatus("success");
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (ActionDs == null) {
			ActionDs = new MessageDS();
			ActionDs.setStatus("error");
		}
		return ActionDs;
	}
	
	/**
	 * Same flow as paypalStart, posted to the cancel path.
	 */
	public MessageDS paypalCancel() {
		MessageDS ActionDs = null;
		try {
			List<NameValuePair> postParams = new ArrayList<NameValuePair>(2);
			HttpResponse response = client.fetchUrlPost2(
					ACCOUNT_PAYPAL_CANCEL, postParams);
			ActionDs = serializer.read(MessageDS.class, response
					.getEntity().getContent());
			response.getEntity().consumeContent();
			if (ActionDs.getStatus() == null) {
				ActionDs.setStatus("success");
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (ActionDs == null) {
			ActionDs = new MessageDS();
			ActionDs.setStatus("error");
		}
		return ActionDs;
	}
	
	/**
	 * Sends three parameters (the capacity of 2 is only a starting size). A null id throws at
	 * toString, which the generic catch swallows. Unlike the PayPal calls, this returns null on
	 * any failure, so callers must check.
	 */
	public MessageDS saveOrder(Long billing_address_id,Long shipping_address_id,String payment_method_code) {
		MessageDS ActionDs = null;
		try {
			List<NameValuePair> postParams = new ArrayList<NameValuePair>(2);
			postParams.add(new BasicNameValuePair("billing_address_id", billing_address_id.toString()));
			postParams.add(new BasicNameValuePair("shipping_address_id", shipping_address_id.toString()));
			postParams.add(new BasicNameValuePair("payment", payment_method_code));
	        
			HttpResponse response = client.fetchUrlPost2(CART_SAVEORDER, postParams);
			ActionDs = serializer.read(MessageDS.class,response.getEntity().getContent());
			response.getEntity().consumeContent();
			if (ActionDs.getStatus() == null) {
				ActionDs.setStatus("success");
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ActionDs;
	}
	
	/**
	 * Posts no parameters to the inactivate-quote path; returns null if the request or parse
	 * fails.
	 */
	public MessageDS inactivateCart() {
		MessageDS ActionDs = null;
		try {
			List<NameValuePair> postParams = new ArrayList<NameValuePair>(2);
			HttpResponse response = client.fetchUrlPost2(CART_INACTIVATEQUOTE,postParams);
			
			ActionDs = serializer.read(MessageDS.class,response.getEntity().getContent());
			response.getEntity().consumeContent();
			if (ActionDs.getStatus() == null) {
				ActionDs.setStatus("success");
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ActionDs;
	}
	
	/**
	 * For "ABC" only coupon_code=ABC is sent; for "" both coupon_code and remove=1 are sent. A
	 * null coupon throws at equalsIgnoreCase after the pair is built, and the method returns null.
	 */
	public MessageDS addCoupon(String coupon) {
		MessageDS ActionDs = null;
		try {
			List<NameValuePair> postParams = new ArrayList<NameValuePair>(2);
			postParams.add(new BasicNameValuePair("coupon_code", coupon));
			// an empty code removes the applied coupon
			if(coupon.equalsIgnoreCase(""))
				postParams.add(new BasicNameValuePair("remove", "1"));
			HttpResponse response = client.fetchUrlPost2(CART_ADD_COUPON, postParams);
			ActionDs = serializer.read(MessageDS.class,response.getEntity().getContent());
			response.getEntity().consumeContent();
			if (ActionDs.getStatus() == null) {
				ActionDs.setStatus("success");
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ActionDs;
	}
	
	/**
	 * true selects shipping method sms_sms and false selects freeshipping_freeshipping. A null
	 * Boolean throws on unboxing, which is caught, and null is returned.
	 */
	public MessageDS SetSMS(Boolean add) {
		MessageDS ActionDs = null;
		try {
			List<NameValuePair> postParams = new ArrayList<NameValuePair>(2);
			if(add)
				postParams.add(new BasicNameValuePair("shipping_method", "sms_sms"));
			else
				postParams.add(new BasicNameValuePair("shipping_method", "freeshipping_freeshipping"));
			HttpResponse response = client.fetchUrlPost2(CART_SAVE_SHIPPINGMETHOD, postParams);
			ActionDs = serializer.read(MessageDS.class,response.getEntity().getContent());
			response.getEntity().consumeContent();
			if (ActionDs.getStatus() == null) {
				ActionDs.setStatus("success");
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ActionDs;
	}
	
	/**
	 * Uses a GET through fetchUrl2. The object is created before the fetch so every catch below
	 * has something to mark "error". A successful read then replaces it with the parsed reply.
	 */
	public ShippingDS getShippingMethods() {
		shippingDs = new ShippingDS();
		try {
			HttpResponse response = client.fetchUrl2(CHECKOUT_SHIPPINGMETHODSLIST);
			shippingDs = serializer.read(ShippingDS.class, response.getEntity().getContent());
			response.getEntity().consumeContent();
			
			if(shippingDs.getStatus() == null)
				shippingDs.setStatus("success");
		}
		catch (ClientProtocolException e) {
			e.printStackTrace();
			shippingDs.setStatus("error");
            shippingDs.setText("error retrieving cart information");
		}
		catch (IOException e) {
			e.printStackTrace();
			shippingDs.setStatus("error");
            shippingDs.setText("error retrieving cart information");
		}
		catch (Exception e) {
			e.printStackTrace();
			shippingDs.setStatus("error");
            shippingDs.setText("error retrieving cart information");
		}

		return shippingDs;
	}
	
	/**
	 * Sends imei, model, network, country, product and a fixed qty of 1. Any null argument throws
	 * at toString before the request is made, so the method returns null.
	 */
	public MessageDS Add(Long ProductID,String IMEI,Long ModelID,Long NetworkID,Long CountryID) {
		MessageDS ActionDs = null;
		try {
			List<NameValuePair> postParams = new ArrayList<NameValuePair>(2);
			postParams.add(new BasicNameValuePair("imei", IMEI.toString()));
			postParams.add(new BasicNameValuePair("model", ModelID.toString()));
			postParams.add(new BasicNameValuePair("network", NetworkID.toString()));
			postParams.add(new BasicNameValuePair("country", CountryID.toString()));
			postParams.add(new BasicNameValuePair("qty", "1"));
	        postParams.add(new BasicNameValuePair("product", ProductID.toString()));
	        
			HttpResponse response = client.fetchUrlPost2(CART_ADD, postParams);
			ActionDs = serializer.read(MessageDS.class,response.getEntity().getContent());
			response.getEntity().consumeContent();
			if (ActionDs.getStatus() == null) {
				ActionDs.setStatus("success");
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ActionDs;
	}
	
	/**
	 * Posts item_id to the delete path; a null ItemID or a failed call gives null.
	 */
	public MessageDS Delete(Long ItemID) {
		MessageDS ActionDs = null;
		try {
			List<NameValuePair> postParams = new ArrayList<NameValuePair>(2);
			postParams.add(new BasicNameValuePair("item_id", ItemID.toString()));
			HttpResponse response = client.fetchUrlPost2(CART_DELETE, postParams);
			ActionDs = serializer.read(MessageDS.class,response.getEntity().getContent());
			response.getEntity().consumeContent();
			if (ActionDs.getStatus() == null) {
				ActionDs.setStatus("success");
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ActionDs;
	}
	
	/**
	 * Fetches the cart with a GET, then refreshes the shipping methods. If the cart fetch or read
	 * fails, shipping is not refreshed and the kept CartDs is marked "error".
	 */
	public CartDS getCartInfo() {
		// the error paths below need an object to report on
		if (CartDs == null)
			CartDs = new CartDS();
		try {
			HttpResponse response = client.fetchUrl2(CART_INFO);
			CartDs = serializer.read(CartDS.class, response.getEntity().getContent());
			response.getEntity().consumeContent();
			
			if(CartDs.getStatus() == null)
				CartDs.setStatus("success");
			// getShippingMethods catches its own exceptions, so a shipping failure shows up only
			// in shippingDs, and CartDs keeps its success status.
			getShippingMethods();
		}
		catch (ClientProtocolException e) {
			e.printStackTrace();
			CartDs.setStatus("error");
			CartDs.setText("error retrieving cart information");
		}
		catch (IOException e) {
			e.printStackTrace();
			CartDs.setStatus("error");
			CartDs.setText("error retrieving cart information");
		}
		catch (Exception e) {
			e.printStackTrace();
			CartDs.setStatus("error");
			CartDs.setText("error retrieving cart information");
		}

		return CartDs;
	}

	/**
	 * Reads with the platform default charset and appends "\n" after every line, so "a\r\nb"
	 * becomes "a\nb\n". The stream is closed in finally, and an IOException mid-read returns the
	 * text gathered so far.
	 */
	private static String convertStreamToString(InputStream is) {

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
		return sb.toString();
	}
}
