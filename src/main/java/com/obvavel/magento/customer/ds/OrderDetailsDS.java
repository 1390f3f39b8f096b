/*
 * Holds one order's details parsed from XML: the order header, billing and shipping addresses and
 * shipping method as plain text, the payment method, the ordered items, the totals, and a status
 * and text pair. All mappings are optional and the root is not strict, so a reply carrying only
 * status and text leaves every order field null.
 */
package com.obvavel.magento.customer.ds;

import com.obvavel.magento.cart.ds.OrderInfoDS;

import java.io.Serializable;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "order_details, message", strict = false)
public class OrderDetailsDS implements Serializable {
	
	@Element(name = "order", required = false)
	private OrderInfoDS orderinfo;
	
	/**
	 * Addresses arrive here as single text values, not as AddressItemDS objects, so this class
	 * gives no per-field access to them.
	 */
	@Element(name = "billing_address", required = false)
	private String billing_address;
	
	@Element(name = "shipping_address", required = false)
	private String shipping_address;
	
	@Element(name = "shipping_method", required = false)
	private String shipping_method;
	
	@Element(name = "payment_method", required = false)
	private PaymentMethodDS payment_method;
	
	/**
	 * Not inline, so the items are expected inside an <ordered_items> wrapper element; an absent
	 * wrapper leaves the list null, not empty.
	 */
	@ElementList(name = "ordered_items", required = false)
	private List<OrderedItemDS> ordered_items;

	@Element(name = "totals", required = false)
	private OrderTotalDS totals;
	
	/**
	 * status and text are plain strings the caller inspects; nothing here interprets them.
	 */
	@Element(name = "status", required = false)
	private String status;
	
	@Element(name = "text", required = false)
	private String text;	
	
	public void setOrderInfo(OrderInfoDS orderinfo)
	{
		this.orderinfo = orderinfo;
	}

	public OrderInfoDS getOrderInfo()
	{
		return this.orderinfo;
	}
	
	public void setBillingAddress(String billing_address)
	{
		this.billing_address = billing_address;
	}
	
	public String getBillingAddress()
	{
		return this.billing_address;
	}

	public void setShippingAddress(String shipping_address)
	{
		this.shipping_address = shipping_address;
	}
	
	public String getShippingAddress()
	{
		return this.shipping_address;
	}
	
	public void setShippingMethod(String shipping_method)
	{
		this.shipping_method = shipping_method;
	}
	
	public String getShippingMethod()
	{
		return this.shipping_method;
	}

	
	public void setPaymentMethod(PaymentMethodDS payment_method)
	{
		this.payment_method = payment_method;
	}
	
	public PaymentMethodDS getPaymentMethod()
	{
		return this.payment_method;
	}		
	public void setOrderedItems(List<OrderedItemDS> ordered_items)
	{
		this.ordered_items = ordered_items;
	}
	
	public List<OrderedItemDS> getOrderedItems()
	{
		return this.ordered_items;
	}
	
	public void setTotals(OrderTotalDS totals)
	{
		this.totals = totals;
	}	
	
	public OrderTotalDS getTotals()
	{
		return this.totals;
	}

	public void setStatus(String status)
	{
		this.status = status;
	}

	public String getStatus()
	{
		return this.status;
	}
	
	public void setText(String text)
	{
		this.text = text;
	}
	public String getText()
	{
		return this.text;
	}
}
