/*
 * Maps one <imei> entry from XML: an order number and date, the IMEI, model, image, service and
 * status, a delivery range given as min, max and unit, and a pair of end dates. All values stay as
 * text and all are optional, and unknown tags are skipped because the root is not strict.
 */
package com.obvavel.magento.customer.ds;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "imei", strict = false)
public class PendingIMEIDS implements Serializable{

	/**
	 * A fixed serial version keeps Java-serialized instances readable across rebuilds of this
	 * class, as long as any field changes stay compatible.
	 */
	private static final long serialVersionUID = 1L;
		
	@Element(name = "number", required = false)
	private String number;
	
	@Element(name = "date", required = false)
	private String date;
	
	@Element(name = "date_end_max", required = false)
	private String date_end_max;
	
	@Element(name = "date_end_min", required = false)
	private String date_end_min;	
	
	/**
	 * This element has the same name as the root, so inside an <imei> entry the nested <imei> tag
	 * supplies this field.
	 */
	@Element(name = "imei", required = false)
	private String imei;
	
	@Element(name = "status", required = false)
	private String status;

	@Element(name = "model", required = false)
	private String model;
	
	@Element(name = "image_url", required = false)
	private String image_url;
	
	@Element(name = "delivery_unit", required = false)
	private String delivery_unit;
	
	/**
	 * delivery_min and delivery_max are strings, kept apart from delivery_unit; nothing here
	 * combines or compares them, so a range such as 3 to 5 days is rebuilt by the caller.
	 */
	@Element(name = "delivery_min", required = false)
	private String delivery_min;
	
	@Element(name = "delivery_max", required = false)
	private String delivery_max;
	
	@Element(name = "service", required = false)
	private String service;
	
	@Element(name = "entity_id", required = false)
	private String entity_id;
	
	public void setDate_end_max(String date_end_max)
	{
		this.date_end_max = date_end_max;
	}
	
	public String getDate_end_max()
	{
		return this.date_end_max;
	}	
	
	public void setDate_end_min(String date_end_min)
	{
		this.date_end_min = date_end_min;
	}
	
	public String getDate_end_min()
	{
		return this.date_end_min;
	}
	
	public void setService(String service)
	{
		this.service = service;
	}
	
	public String getService()
	{
		return this.service;
	}
	
	public void setImage_url(String image_url)
	{
		this.image_url = image_url;
	}
	
	public String getImage_url()
	{
		return this.image_url;
	}	
	
	public void setDelivery_unit(String delivery_unit)
	{
		this.delivery_unit = delivery_unit;
	}
	
	public String getDelivery_unit()
	{
		return this.delivery_unit;
	}
	
	public void setDelivery_min(String delivery_min)
	{
		this.delivery_min = delivery_min;
	}
	
	public String getDelivery_min()
	{
		return this.delivery_min;
	}	

	public void setDelivery_max(String delivery_max)
	{
		this.delivery_max = delivery_max;
	}
	
	public String getDelivery_max()
	{
		return this.delivery_max;
	}
	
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
	 * Stores its argument, named total, into the imei field.
	 */
	public void setImei(String total)
	{
		this.imei = total;
	}
	
	public String getImei()
	{
		return this.imei;
	}	
	
	public void setModel(String model)
	{
		this.model = model;
	}
	
	public String getModel()
	{
		return this.model;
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
