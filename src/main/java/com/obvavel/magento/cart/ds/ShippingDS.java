/*
 * Holds a shipping-methods response: method elements sit directly under the root as an inline
 * list, beside optional status and text, and isSMSAvailable searches their rates.
 */
package com.obvavel.magento.cart.ds;

import com.obvavel.magento.configuration.ds.MethodDS;
import com.obvavel.magento.configuration.ds.RateDS;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name="shipping_methods, message",strict=false)
public class ShippingDS {


	@ElementList(name="method",required=false,inline=true)
	private List<MethodDS> methods;
	
	@Element(name="status",required=false)
	private String status;
	@Element(name="text",required=false)
	private String text;
	
	
	public void setMethods(List<MethodDS> methods) {
		this.methods = methods;
	}
	public List<MethodDS> getMethods() {
		return methods;
	}
	
	
	public void setStatus(String status) {
		this.status = status;
	}
	public String getStatus() {
		return status;
	}
	
	public void setText(String text) {
		this.text = text;
	}
	public String getText() {
		return text;
	}

	/**
	 * True as soon as any rate of any method has code sms_sms, ignoring case. A null method list,
	 * rate list, entry or code met before a match ends in false.
	 */
	public Boolean isSMSAvailable(){
		try {
			for (MethodDS mth : methods){
				for (RateDS rate : mth.getRates()){
					if (rate.getCode().equalsIgnoreCase("sms_sms")){
						return true;
					}	
				}				
			}	
		} catch (NullPointerException e) {
			return false;
		}			
		return false;
	}
}
