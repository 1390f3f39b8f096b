/*
 * Holds an order's date and label, both read from attributes of an item element and kept as
 * unparsed strings, in a class that implements Serializable.
 */
package com.obvavel.magento.cart.ds;

import java.io.Serializable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name="item",strict=false)
public class OrderInfoDS implements Serializable {

	@Attribute(name="order_date",required=false)
	private String order_date;
	@Attribute(name="label",required=false)
	private String label;
	
	public void setOrderDate(String order_date) {
		this.order_date = order_date;
	}
	public String getOrderDate() {
		return order_date;
	}
	
	public void setLabel(String label) {
		this.label = label;
	}
	public String getLabel() {
		return label;
	}
	

	
	
}
