/*
 * Maps a price element with optional label and value attributes, both text; the fixed
 * serialVersionUID keeps Java serialization of it matching while the fields keep their shape.
 */
package com.obvavel.magento.customer.ds;

import java.io.Serializable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * One labelled price of an ordered item.
 */
@Root(name = "price", strict = false)
public class OrderItemPriceDS implements Serializable {

	private static final long serialVersionUID = 1L;

	@Attribute(name = "label", required = false)
	private String label;

	@Attribute(name = "value", required = false)
	private String value;

	public String getLabel() {
		return label;
	}

	public String getValue() {
		return value;
	}
}
