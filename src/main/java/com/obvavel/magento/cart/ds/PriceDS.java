/*
 * Maps an item element with optional label and value attributes; strict=false lets Simple skip any
 * other content, and a missing attribute stays null.
 */
package com.obvavel.magento.cart.ds;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * A labelled amount, as sent by the shop.
 */
@Root(name = "item", strict = false)
public class PriceDS {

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
