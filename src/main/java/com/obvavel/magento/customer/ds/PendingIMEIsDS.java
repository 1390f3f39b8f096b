/*
 * Maps a reply listing pending IMEI entries: each <imei> element directly under the root becomes a
 * PendingIMEIDS. The orders_count attribute and the status, text and logged_in elements are kept
 * as text.
 */
package com.obvavel.magento.customer.ds;

import java.io.Serializable;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "imeis, message", strict = false)
public class PendingIMEIsDS implements Serializable {

	/**
	 * A fixed serial version keeps serialized instances readable across rebuilds with compatible
	 * fields.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Inline, so no wrapper element is expected; with no entries the list stays null, and
	 * orders_count is never checked against its size.
	 */
	@ElementList(inline=true, name = "imei", required = false)	
	private List<PendingIMEIDS> imeis;
		
	@Attribute(name = "orders_count", required = false)
	private String orders_count;
	
	@Element(name = "status", required = false)
	private String status;
	
	@Element(name = "text", required = false)
	private String text;
	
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
	
	public void setImeis(List<PendingIMEIDS> imeis)
	{
		this.imeis = imeis;
	}
	
	public List<PendingIMEIDS> getImeis()
	{
		return this.imeis;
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
