/*
 * Maps an order list reply: order <item> elements sit inline under the root and become OrderItemDS
 * entries. Counts and the offset come from root attributes, while status, text and logged_in come
 * from child elements.
 */
package com.obvavel.magento.customer.ds;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "orders, message", strict = false)
public class OrdersDS {

	/**
	 * Inline, so <item> tags appear directly under the root with no wrapper; when there are none,
	 * items stays null instead of an empty list, so callers must check it before iterating.
	 */
	@ElementList(inline=true, name = "item", required = false)	
	private List<OrderItemDS> items;
		
	/**
	 * The counts and offset are kept as attribute text and nothing converts them to numbers, so a
	 * caller doing arithmetic must parse them and handle null when an attribute is absent.
	 */
	@Attribute(name = "orders_count", required = false)
	private String orders_count;
	
	@Attribute(name = "pending_count", required = false)
	private String pending_count;
	
	@Attribute(name = "found_count", required = false)
	private String found_count;
	
	@Attribute(name = "completed_count", required = false)
	private String completed_count;
	
	@Attribute(name = "offset", required = false)
	private String offset;
	
	@Element(name = "status", required = false)
	private String status;
	
	@Element(name = "text", required = false)
	private String text;
	
	/**
	 * logged_in is stored as the text sent; no boolean conversion is done here.
	 */
	@Element(name = "logged_in", required = false)
	private String logged_in;
		
	public void setOrders_count(String orders_count)
	{
		this.orders_count = orders_count;
	}
	
	public String getOrders_count()
	{
		return this.orders_count;
	}
	
	public void setPending_count(String pending_count)
	{
		this.pending_count = pending_count;
	}
	
	public String getPending_count()
	{
		return this.pending_count;
	}
	
	public void setFound_count(String found_count)
	{
		this.found_count = found_count;
	}
	
	public String getFound_count()
	{
		return this.found_count;
	}
	
	public void setCompleted_count(String completed_count)
	{
		this.completed_count = completed_count;
	}
	
	public String getCompleted_count()
	{
		return this.completed_count;
	}
	
	public void setOffset(String offset)
	{
		this.offset = offset;
	}
	
	public String getOffset()
	{
		return this.offset;
	}
	
	public void setItems(List<OrderItemDS> items)
	{
		this.items = items;
	}
	
	public List<OrderItemDS> getItems()
	{
		return this.items;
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
	
	public void setLogged_in(String logged_in)
	{
		this.logged_in = logged_in;
	}
	
	public String getLogged_in()
	{
		return this.logged_in;
	}
}
