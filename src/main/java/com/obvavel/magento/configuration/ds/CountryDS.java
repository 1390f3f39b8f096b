package com.obvavel.magento.configuration.ds;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "country", strict = false)
public class CountryDS implements Comparable<CountryDS> {
	@Attribute(name = "name")
	private String name;
	@Attribute(name = "id")
	private String id;

	/**
	 * Optional; when the carriers element is absent, getCarriers returns null.
	 */
	@ElementList(name = "carriers", required = false)
	private List<CarrierDS> carriers;

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public List<CarrierDS> getCarriers() {
		return carriers;
	}

	/**
	 * Used by persistence serializer
	 *
	 */
	public CountryDS() {
	}

	/**
	 * Used to make a copy of the CountryDS instance (shallow copy of the
	 * carriers list)
	 *
	 * @param country
	 *            for copy
	 */
	@SuppressWarnings("unchecked")
	public CountryDS(CountryDS country) {
		// These starting values are always replaced by the setters below.
		name = null;
		id = "null";
		// A source list must be an ArrayList, and a missing one stays missing. The copy holds the
		// same CarrierDS objects.
		carriers = country.getCarriers() == null ? null : (List<CarrierDS>) ((ArrayList<CarrierDS>) country.getCarriers())
				.clone();

		setName(country.getName());
		setId(country.getId());
	}

	@Override
	public int compareTo(CountryDS another) {
		// Case-sensitive order by name; a null name throws NullPointerException.
		return this.getName().compareTo(another.getName());
	}

}
