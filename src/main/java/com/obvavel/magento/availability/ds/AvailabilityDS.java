/*
 * Maps an availability reply onto a Simple XML object: the imei, model, country and network
 * attributes, a products list, and status and text child elements, none of them required. With
 * strict=false, unmapped elements and attributes in the reply are ignored rather than failing the
 * read. The carrier accessors read and write the network attribute, and getProducts creates its
 * list on first use.
 */
package com.obvavel.magento.availability.ds;

import com.obvavel.unlock.Product;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "availability, message", strict = false)
public class AvailabilityDS {


    /**
     * Null after a read whose reply has no products element; getProducts covers that case.
     */
    @ElementList(name="products", required=false)
    private List<Product> Products;
    @Attribute(name="imei",required=false)
    private String IMEI;
    @Attribute(name="model",required=false)
    private String model;
    @Attribute(name="country",required=false)
    private String country;
    @Attribute(name="network",required=false)
    private String network;
    @Element(name="status",required=false)
    private String status;
    @Element(name="text",required=false)
    private String text;
    
    public void setModel(String model) {
		this.model = model;
	}

	public String getModel() {
		return model;
	}
    
    public void setProducts(List<Product> products) {
        this.Products = products;
    }

    /**
     * Creates and keeps an empty list when none was parsed or set, so callers can iterate without
     * a null check and later calls return that same list.
     */
    public List<Product> getProducts() {
    	if(Products ==null)
    	Products = new ArrayList<Product>();
        return Products;
    }
    
    public void setIMEI(String IMEI) {
        this.IMEI = IMEI;
    }

    public String getIMEI() {
        return IMEI;
    }
    
    /**
     * Carrier is stored in the network attribute, so setCarrier and getCarrier share the value
     * serialized as network.
     */
    public void setCarrier(String carrier) {
        this.network = carrier;
    }

    public String getCarrier() {
        return network;
    }
    
    public void setCountry(String country) {
        this.country = country;
    }

    public String getCountry() {
        return country;
    }
    
    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
