/*
 * Holds a model read from a model element, with id and name as required attributes, so Simple
 * fails the parse when either is missing. The copy constructor takes both strings across, and
 * compareTo sorts models by name.
 */
package com.obvavel.magento.configuration.ds;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * A phone model of a manufacturer in the unlock catalogue.
 */
@Root(name = "model", strict = false)
public class ModelDS implements Comparable<ModelDS> {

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
	public ModelDS() {
	}

	/**
	 * Used to make a copy of the ModelDS instance
	 */
	public ModelDS(ModelDS model) {
		id = model.getId();
		name = model.getName();
	}

	@Override
	public int compareTo(ModelDS another) {
		// Case-sensitive order by name, as the other configuration lists.
		return this.getName().compareTo(another.getName());
	}
}
