/*
 * Maps a thismodel XML element with model and image_url attributes, both optional, so either
 * getter may return null when its attribute is absent.
 */
package com.obvavel.magento.configuration.ds;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "thismodel", strict = false)
public class ThisModelDS {
	@Attribute(name = "model", required = false)
	private String model;
	@Attribute(name = "image_url", required = false)
	private String image_url;

	public void setModel(String model) {
		this.model = model;
	}

	public String getModel() {
		return model;
	}

	public String getImage_url() {
		return image_url;
	}

	public void setImage_url(String image_url) {
		this.image_url = image_url;
	}
}
