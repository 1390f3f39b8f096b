/*
 * Holds a carrier read from a carrier element, where id and name are required attributes, so
 * Simple fails the parse when either is missing. The copy constructor takes both strings across,
 * and compareTo lets carrier lists be sorted by name.
 */
package com.obvavel.magento.configuration.ds;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * A carrier (network) of a country in the unlock catalogue.
 */
@Root(name = "carrier", strict = false)
public class CarrierDS implements Comparable<CarrierDS> {

	@Attribute(name = "id")
	private String id;

	@Attribute(name = "name")
	private String name;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	/**
	 * Used by persistence serializer
	 */
	public CarrierDS() {
	}

	/**
	 * Used to make a copy of the CarrierDS instance
	 */
	public CarrierDS(CarrierDS carrier) {
		id = carrier.getId();
		name = carrier.getName();
	}

	@Override
	public int compareTo(CarrierDS another) {
		// Case-sensitive order by name, as the other configuration lists.
		return this.getName().compareTo(another.getName());
	}
}
