/*
 * Maps an option element with the Simple XML library; both attributes are optional, so either
 * getter returns null when the shop leaves it out.
 */
package com.obvavel.magento.cart.ds;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * One option of a cart item, e.g. the model or the IMEI it was ordered for.
 */
@Root(name = "option", strict = false)
public class OptionDS {

	@Attribute(name = "label", required = false)
	private String label;

	@Attribute(name = "text", required = false)
	private String text;

	public String getLabel() {
		return label;
	}

	public String getText() {
		return text;
	}
}
