/*
 * Maps an order total item element; label and value stay as strings and are not parsed here, and
 * the fixed serialVersionUID keeps serialized copies matching the class.
 */
package com.obvavel.magento.customer.ds;

import java.io.Serializable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * One labelled total of an order.
 */
@Root(name = "item", strict = false)
public class OrderTotalItemDS implements Serializable {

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
