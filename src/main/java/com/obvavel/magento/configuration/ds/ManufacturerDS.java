/*
 * Maps one manufacturer XML element, with its edt_estimated, name, id and imageurl attributes and
 * an optional models list, and orders manufacturers by name. The copy constructor builds a new
 * object whose list holds the source's ModelDS objects, so adding or removing models on the copy
 * leaves the source list unchanged.
 */
package com.obvavel.magento.configuration.ds;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "manufacturer", strict = false)
public class ManufacturerDS implements Comparable<ManufacturerDS> {
	@Attribute(name = "edt_estimated")
	private String edt_estimated = null;

	public void setIsEDTestimated(String edt_estimated) {
		this.edt_estimated = edt_estimated;
	}

	public String getIsEDTestimated() {
		return edt_estimated;
	}

	@Attribute(name = "name")
	private String name;
	@Attribute(name = "id")
	private String id;
	@Attribute(name = "imageurl")
	private String imageurl;

	@ElementList(name = "models", required = false)
	private List<ModelDS> models;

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

	public String getImageurl() {
		return imageurl;
	}

	public void setImageurl(String imageurl) {
		this.imageurl = imageurl;
	}

	/**
	 * Creates an empty ArrayList the first time models is read while unset, so callers never get
	 * null and the copy constructor always has a list to clone.
	 */
	public List<ModelDS> getModels() {
		if (models == null) {
			models = new ArrayList<ModelDS>();
		}
		return models;
	}

	/**
	 * Used by persistence serializer
	 *
	 */
	public ManufacturerDS() {
	}

	/**
	 * Used to create a copy of the ManufacturerDS instance (shallow copy of
	 * the models list).
	 *
	 * @param manufacturer
	 *            using for copy
	 */
	@SuppressWarnings("unchecked")
	public ManufacturerDS(ManufacturerDS manufacturer) {
		name = null;
		id = "null";
		imageurl = "null";
		// The cast requires the source list to be an ArrayList; clone copies the list but not the
		// ModelDS objects in it.
		models = (List<ModelDS>) ((ArrayList<ModelDS>) manufacturer.getModels())
				.clone();

		setName(manufacturer.getName());
		setId(manufacturer.getId());
		setImageurl(manufacturer.getImageurl());
		setIsEDTestimated(manufacturer.getIsEDTestimated());
	}

	@Override
	public int compareTo(ManufacturerDS another) {
		return this.getName().compareTo(another.getName());
	}

}
