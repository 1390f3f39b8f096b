/*
 * Maps a cart summary item element; the value is kept as text, so a flag such as 1 arrives as the
 * string "1", and a missing attribute leaves null.
 */
package com.obvavel.magento.cart.ds;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * One summary entry of the cart, e.g. has_coupon_code with the value 1.
 */
@Root(name = "item", strict = false)
public class SummaryItemDS {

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
