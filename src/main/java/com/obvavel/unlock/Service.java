/*
 * Holds the device's unlock selection and the shop's replies as an XML element tree. setService
 * asks the shop whether the IMEI can be unlocked for the given model, carrier and country. Only on
 * a success status does it store the selection, reset the registered flag and ask the app to save
 * its service cache. Register then sends the stored selection as a register request and sets the
 * flag when the reply reports success, so it needs a successful setService first.
 */
package com.obvavel.unlock;

import com.obvavel.magento.availability.ds.AvailabilityDS;
import com.obvavel.magento.configuration.ds.CarrierDS;
import com.obvavel.magento.configuration.ds.CountryDS;
import com.obvavel.magento.configuration.ds.ManufacturerDS;
import com.obvavel.magento.configuration.ds.ModelDS;
import com.obvavel.magento.core.MagentoidApp;
import com.obvavel.magento.core.MessageDS;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * @brief: Implement the Service Model
 * 
 */

@SuppressWarnings("deprecation")
@Root(name="service",strict=false)
public class Service {
	@Element(name="IMEI",required=false)
	private String IMEI;
	
	@Element(name="availability",required=false)
	private AvailabilityDS availability;
	
	@Element(name="carrier",required=false)
	private CarrierDS carrier;

	@Element(name="country",required=false)
	private CountryDS country;
	
	@Element(name="manufacturer",required=false)
	private ManufacturerDS manufacturer;

	@Element(name="model", required=false)
	private ModelDS model;
	
	@Element(name="register",required=false)
	private MessageDS register;
	
	@Element(name="isregistered",required=false)
	private Boolean isregistered = false;
	
	public Boolean getIsRegistered() {return this.isregistered;}
	public void setIsRegistered(Boolean b) {isregistered=b;}
	
	public ManufacturerDS getManufacturer() { return this.manufacturer;}
	public ModelDS getModel() { return this.model;}
	
	public void setIMEI(String imei) {this.IMEI = imei;}
	public String getIMEI(){return this.IMEI;}
	
	public void setCarrier(CarrierDS carrier_id) {this.carrier = carrier_id;}
	public CarrierDS getCarrier() {return this.carrier;}
	
	public void setCountry(CountryDS country_id) {this.country = country_id;}
	public CountryDS getCountry() {return this.country;}
	
	public AvailabilityDS getAvailability() { 
		// Replaces a missing availability with an empty one, so callers never get null; setService
		// relies on this after a failed fetch.
		if (availability== null) availability = new AvailabilityDS();
		return this.availability;
	}
	public void setAvailability(AvailabilityDS a) {this.availability = a;}
	
	public MessageDS getRegister() {
		if (register== null) register = new MessageDS();
		return this.register;
	}
	
	public void setRegister(MessageDS a) {this.register = a;}
	
	/**
	 * The ids are parsed as Long, so a non-numeric id throws before any request is made. The
	 * availability field is overwritten even when the check fails, and is left without a status
	 * when the shop could not be reached.
	 */
	public void setService(ManufacturerDS manufacturer_in,
				           ModelDS model_in,
				           CarrierDS carrier_in, 
				           CountryDS country_in, 
				           String imei_in) 
	{
		
		Availability availproc = new Availability();
		
		// request availability
		availability = availproc.fetchAvailability(imei_in.toString(), Long.parseLong(model_in.getId()),
				                                                       Long.parseLong(carrier_in.getId()),
				                                                       Long.parseLong(country_in.getId())
				                                  );
		
		// keep and cache the service if said to be available
		if ("success".equalsIgnoreCase(getAvailability().getStatus()))
		{
			
			manufacturer  = manufacturer_in;
			model     = model_in;
			carrier   = carrier_in;
			country   = country_in;
			IMEI = imei_in;
			// A newly kept selection counts as not yet registered, even if the previous one was.
			setIsRegistered(false);
			MagentoidApp mApp = MagentoidApp.getInstance();
			mApp.saveServiceCache();
		}
	}
	
	public void Register() {
		Availability availproc = new Availability();
		// Reads the fields kept by setService; before a successful setService they are null and
		// this line throws.
		register = availproc.register(getIMEI().toString(), Long.parseLong(getModel().getId()), Long.parseLong(getCarrier().getId()),Long.parseLong(getCountry().getId()));
		if (register.getStatus().equalsIgnoreCase("success")) setIsRegistered(true);
	}

}
