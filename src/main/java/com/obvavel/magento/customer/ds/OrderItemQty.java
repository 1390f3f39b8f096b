/*
 * Maps a qty element with optional label and value attributes, both kept as text; it implements
 * Serializable, so Java serialization can write it alongside the other order types.
 */
package com.obvavel.magento.customer.ds;

import java.io.Serializable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * One labelled quantity of an ordered item, e.g. Refunded with the value 1.
 */
@Root(name = "qty", strict = false)
public class OrderItemQty implements Serializable {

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
