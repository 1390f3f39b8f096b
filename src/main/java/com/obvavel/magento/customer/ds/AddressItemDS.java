/*
 * Maps one address <item> element from the shop's XML to plain string fields, using the Simple XML
 * framework. Child elements fill the name, company, street, city, region, postcode, telephone and
 * country fields. The default_billing, default_shipping, additional and label values are read from
 * attributes on the item tag itself. The root is not strict, so unknown tags are skipped, and
 * every mapping is optional, so any value absent from the reply stays null; nothing is parsed or
 * checked, and ids and flags stay as the text sent.
 */
package com.obvavel.magento.customer.ds;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "item", strict = false)
public class AddressItemDS {

	/**
	 * Every element here is optional: a missing tag leaves its field null instead of failing the
	 * whole parse.
	 */
	@Element(name = "firstname", required = false)	
	private String firstname;
	
	@Element(name = "lastname", required = false)
	private String lastname;
	
	@Element(name = "company", required = false)
	private  String company;
	
	@Element(name = "street", required = false)
	private  String street;
	
	@Element(name = "city", required = false)
	private String city;
	
	@Element(name = "region_id", required = false)
	private String region_id;
	
	@Element(name = "region", required = false)
	private String region;
	
	@Element(name = "postcode", required = false)
	private String postcode;
	
	@Element(name = "telephone", required = false)
	private String telephone;
	
	@Element(name = "country_id", required = false)
	private String country_id;
				
	@Element(name = "entity_id", required = false)
	private String entity_id;
	
	/**
	 * street1 and street2 are separate elements from street; the class never joins or splits them,
	 * so each holds only what its own tag carried.
	 */
	@Element(name = "street1", required = false)
	private String street1;
	
	@Element(name = "street2", required = false)
	private String street2;
	
	@Element(name = "country", required = false)
	private String country;

	/**
	 * These four are XML attributes of <item>, not child elements, so moving one into a child tag
	 * means changing its annotation to Element.
	 */
	@Attribute(name = "default_billing", required = false)
	private String default_billing;
	
	@Attribute(name="default_shipping", required = false)
	private String default_shipping;
	
	@Attribute(name="additional", required = false)
	private String additional;
	
	@Attribute(name="label", required = false)
	private String label;
	
	/**
	 * The serializer fills the annotated fields directly, so setters are never called while
	 * parsing.
	 */
	public void setDefault_billing(String default_billing) {
		this.default_billing=default_billing;
	}

	public String getDefault_billing() {
		return this.default_billing;
	}
	
	public void setDefault_shipping(String default_shipping) {
		this.default_shipping=default_shipping;
	}

	public String getDefault_shipping() {
		return this.default_shipping;
	}

		
	public void setAdditional(String additional) {
		this.additional=additional;
	}

	public String getAdditional() {
		return this.additional;
	}
	
	public void setLabel(String label) {
		this.label=label;
	}

	public String getLabel() {
		return this.label;
	}
	
	public void setEntity_id(String entity_id) {
		this.entity_id = entity_id;
	}

	public String getEntity_id() {
		return this.entity_id;
	}	

	/**
	 * Each setter below writes its field as given, with no trimming or validation, and each getter
	 * returns the stored string, which is null if the tag was absent.
	 */
	public void setcity(String city) {
		this.city = city;
	}

	public String getcity() {
		return this.city;
	}

	public void setcountry(String country) {
		this.country = country;
	}

	public String getcountry() {
		return this.country;
	}	
	
	public void setcountry_id(String country_id) {
		this.country_id = country_id;
	}

	public String getcountry_id() {
		return this.country_id;
	}	
	
	public void setfirstname(String firstname) {
		this.firstname = firstname;
	}

	public String getfirstname() {
		return this.firstname;
	}	
	
	public void setlastname(String lastname) {
		this.lastname = lastname;
	}

	public String getlastname() {
		return this.lastname;
	}	

	public void setpostcode(String postcode) {
		this.postcode = postcode;
	}

	public String getpostcode() {
		return this.postcode;
	}	
	
	public void setregion(String region) {
		this.region = region;
	}

	public String getregion() {
		return this.region;
	}	
	
	public void setregion_id(String region_id) {
		this.region_id = region_id;
	}

	public String getregion_id() {
		return this.region_id;
	}	
	
	public void setstreet1(String street1) {
		this.street1 = street1;
	}

	public String getstreet1() {
		return this.street1;
	}	
	
	public void setstreet2(String street2) {
		this.street2 = street2;
	}

	public String getstreet2() {
		return this.street2;
	}	
	
	public void setstreet(String street) {
		this.street = street;
	}

	public String getstreet() {
		return this.street;
	}	

	public void settelephone(String telephone) {
		this.telephone = telephone;
	}

	public String gettelephone() {
		return this.telephone;
	}	

	public void setcompany(String company) {
		this.company = company;
	}

	public String getcompany() {
		return this.company;
	}	
}
