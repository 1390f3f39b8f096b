/*
 * Maps one ordered product <item> from XML: descriptive text fields, a product_id attribute, and
 * three wrapped lists for price, quantities and subtotal. isRefunded and isCanceled read the
 * quantity list: each scans it for an entry with a given label and reports whether that entry's
 * value is "1". Every other value is stored and returned unchanged.
 */
package com.obvavel.magento.customer.ds;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "item", strict = false)
public class OrderedItemDS implements Serializable {
		
	@Element(name = "description", required = false)
	private String description;
	
	@Element(name = "product_url", required = false)
	private String product_url;
	
	@Element(name="sku", required = false)
	private String sku;
	
	/**
	 * Not inline, so the price, qty and subtotal lists each come from a wrapper element of that
	 * name holding the entries; without the wrapper the list is null.
	 */
	@ElementList(name = "price", required = false)
	private List<OrderItemPriceDS> price;

	@ElementList(name = "qty", required = false)
	private List<OrderItemQty> qty;
	
	@Attribute(name = "product_id", required = false)
	private String product_id;
	
	@Element(name = "name", required = false)
	private String name;
	
	@Element(name = "result", required = false)
	private String result;
	
	@Element(name = "device", required = false)
	private String device;
	
	@Element(name = "IMEI", required = false)
	private String IMEI;
	
	@Element(name = "EDT", required = false)
	private String EDT;
	
	@Element(name = "tutorial", required = false)
	private String tutorial;
	
	@Element(name = "entity_type", required = false)
	private String entity_type;
	
	@ElementList(name = "subtotal", required = false)
	private List<OrderItemPriceDS> subtotal;
	
	/**
	 * Walks qty in order and stops at the first entry labelled Refunded, ignoring case. It returns
	 * true only if that entry's value is "1", so a value of "2" or "0" gives false, and if no
	 * entry has that label the result is false. A null list, or a null label or value met before
	 * the match, throws NullPointerException, which is caught and turned into false; a null label
	 * on an earlier entry therefore hides a later Refunded entry.
	 */
	public Boolean isRefunded()
	{
	try {
		for (Iterator<OrderItemQty> iterator = qty.iterator(); iterator.hasNext();)
			{
			OrderItemQty mqty = iterator.next();
			if(mqty.getLabel().equalsIgnoreCase("Refunded")){ return mqty.getValue().equalsIgnoreCase("1"); }
			}
		} catch (NullPointerException e) {return false;}
	return false;
	}
	
	/**
	 * Same scan as isRefunded, but for the entry labelled Canceled; for example, entries Ordered=3
	 * and Canceled=1 give true.
	 */
	public Boolean isCanceled()
	{
	try {		
		for (Iterator<OrderItemQty> iterator = qty.iterator(); iterator.hasNext();)
			{
			OrderItemQty mqty = iterator.next();
			if(mqty.getLabel().equalsIgnoreCase("Canceled")){ return mqty.getValue().equalsIgnoreCase("1"); }	
			}
	} catch (NullPointerException e) {return false;}		
	return false;
	}
	
	public void setProduct_id(String product_id)
	{
		this.product_id = product_id;
	}
	
	public String getProduct_id()
	{
		return this.product_id;
	}
	
	public void setName(String name)
	{
		this.name = name;
	}
	
	public String getName()
	{
		return this.name;
	}	
	
	
	public void setResult(String result)
	{
		this.result = result;
	}
	
	public String getResult()
	{
		return this.result;
	}
	
	public void setDevice(String device)
	{
		this.device = device;
	}
	
	public String getDevice()
	{
		return this.device;
	}
	
	public void setIMEI(String IMEI)
	{
		this.IMEI = IMEI;
	}
	
	public String getIMEI()
	{
		return this.IMEI;
	}		
	
	
	public void setEDT(String EDT)
	{
		this.EDT = EDT;
	}
	
	public String getEDT()
	{
		return this.EDT;
	}

	public void setProduct_url(String product_url)
	{
		this.product_url = product_url;
	}
	
	public String getProduct_url()
	{
		return this.product_url;
	}
	
	public void setTutorial(String tutorial)
	{
		this.tutorial = tutorial;
	}
	
	public String getTutorial()
	{
		return this.tutorial;
	}
	
	public void setEntity_type(String entity_type)
	{
		this.entity_type = entity_type;
	}
	
	public String getEntity_type()
	{
		return this.entity_type;
	}
	
	public void setDescription(String description)
	{
		this.description = description;
	}
	
	public String getDescription()
	{
		return this.description;
	}
		
	public void setSku(String sku)
	{
		this.sku = sku;
	}
	
	public String getSku()
	{
		return this.sku;
	}
	public void setPrice(List<OrderItemPriceDS> price)
	{
		this.price = price;
	}
	
	public List<OrderItemPriceDS> getPrice()
	{
		return this.price;
	}
	

	public void setQty(List<OrderItemQty> qty)
	{
		this.qty = qty;
	}
	
	public List<OrderItemQty> getQty()
	{
		return this.qty;
	}	
	
	
	public void setSubtotal(List<OrderItemPriceDS> subtotal)
	{
		this.subtotal = subtotal;
	}
	
	public List<OrderItemPriceDS> getSubtotal()
	{
		return this.subtotal;
	}
}
