/*
 * Maps one order summary <item> (id, number, date, total, ship-to and status) from XML and keeps
 * every value as text. The accessors convert only the total, between its stored string and a
 * Joda-Money amount.
 */
package com.obvavel.magento.customer.ds;

import java.io.Serializable;

import org.joda.money.CurrencyUnit;
import org.joda.money.Money;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "item", strict = false)
public class OrderItemDS implements Serializable {
		
	@Element(name = "entity_id", required = false)
	private String entity_id;
	
	@Element(name = "number", required = false)
	private String number;
	
	@Element(name = "date", required = false)
	private String date;
	
	@Element(name = "total", required = false)
	private String total;
	
	@Element(name = "ship_to", required = false)
	private String ship_to;
	
	@Element(name = "status", required = false)
	private String status;

	
	public void setEntity_id(String entity_id)
	{
		this.entity_id = entity_id;
	}
	
	public String getEntity_id()
	{
		return this.entity_id;
	}
	
	public void setNumber(String number)
	{
		this.number = number;
	}
	
	public String getNumber()
	{
		return this.number;
	}

	public void setDate(String date)
	{
		this.date = date;
	}
	
	public String getDate()
	{
		return this.date;
	}
	
	/**
	 * Stores the bare amount, as the shop sends it, so getTotal can read it back.
	 */
	public void setTotal(Money total)
	{
		// The currency is dropped here, so money stored in euros reads back as the same number in
		// US dollars; USD 12.50 is stored as "12.50".
		this.total = total.getAmount().toString();
	}
	
	public Money getTotal()
	{
		// Parses the text as a double and wraps it as US dollars, so "12.5" gives USD 12.50. A
		// null total, as when the element was absent, makes parseDouble throw
		// NullPointerException.
		return Money.of(CurrencyUnit.USD,Double.parseDouble(this.total));
	}	

	public void setShip_to(String ship_to)
	{
		this.ship_to = ship_to;
	}
	
	public String getShip_to()
	{
		return this.ship_to;
	}
	
	public void setStatus(String status)
	{
		this.status = status;
	}
	
	public String getStatus()
	{
		return this.status;
	}
	
}
