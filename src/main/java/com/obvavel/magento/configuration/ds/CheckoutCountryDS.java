/*
 * Holds one country read from a country XML element by the Simple XML framework: required code and
 * name attributes plus an optional regions list. Instances sort by name in case-sensitive String
 * order, so "Zambia" comes before "albania".
 */
package com.obvavel.magento.configuration.ds;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "country", strict = false)
public class CheckoutCountryDS implements Comparable<CheckoutCountryDS> {
	@Attribute(name = "code")
	private String code;
	@Attribute(name = "name")
	private String name;

	@ElementList(name = "regions", required = false)
	private List<RegionDS> regions;

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public List<RegionDS> getRegions() {
		return regions;
	}

	public void setRegions(List<RegionDS> regions) {
		this.regions = regions;
	}

	@Override
	public int compareTo(CheckoutCountryDS another) {
		// Calls getName on both objects, so every country in a list must have a name before the
		// list is sorted.
		return this.getName().compareTo(another.getName());
	}

}
