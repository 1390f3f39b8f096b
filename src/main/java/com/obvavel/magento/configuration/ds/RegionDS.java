/*
 * Maps a region element whose id and name attributes are required, so after a successful parse
 * compareTo can sort regions by name without meeting a null name.
 */
package com.obvavel.magento.configuration.ds;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * A region of a checkout country.
 */
@Root(name = "region", strict = false)
public class RegionDS implements Comparable<RegionDS> {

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

	@Override
	public int compareTo(RegionDS another) {
		// Case-sensitive order by name, as the other configuration lists.
		return this.getName().compareTo(another.getName());
	}
}
