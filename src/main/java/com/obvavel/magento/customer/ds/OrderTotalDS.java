/*
 * Groups the order's totals element into four optional parts, discount, shipping, subtotal and
 * grand total, each parsed as an OrderTotalItemDS.
 */
package com.obvavel.magento.customer.ds;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "totals", strict = false)
public class OrderTotalDS implements Serializable {
		
	@Element(name = "discount", required = false)
	private OrderTotalItemDS discount;
	
	@Element(name = "shipping", required = false)
	private OrderTotalItemDS shipping;
	
	@Element(name = "subtotal", required = false)
	private OrderTotalItemDS subtotal;
	
	/**
	 * Each part is stored exactly as sent and any missing part stays null; nothing here checks
	 * that the grand total equals subtotal plus shipping less discount.
	 */
	@Element(name = "grand_total", required = false)
	private OrderTotalItemDS grand_total;

	
	public void setSubtotal(OrderTotalItemDS subtotal)
	{
		this.subtotal = subtotal;
	}
	
	public OrderTotalItemDS getSubtotal()
	{
		return this.subtotal;
	}	
	
	public void setDiscount(OrderTotalItemDS discount)
	{
		this.discount = discount;
	}
	
	public OrderTotalItemDS getDiscount()
	{
		return this.discount;
	}
	
	public void setShipping(OrderTotalItemDS shipping)
	{
		this.shipping = shipping;
	}
	
	public OrderTotalItemDS getShipping()
	{
		return this.shipping;
	}
	
	public void setGrand_total(OrderTotalItemDS grand_total)
	{
		this.grand_total = grand_total;
	}
	
	public OrderTotalItemDS getGrand_total()
	{
		return this.grand_total;
	}	
	
}
