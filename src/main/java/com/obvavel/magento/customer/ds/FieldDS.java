/*
 * Maps a field element by its optional id and value attributes; fields are told apart by getId,
 * and a missing attribute gives null.
 */
package com.obvavel.magento.customer.ds;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * One field of a customer form fieldset, e.g. firstname.
 */
@Root(name = "field", strict = false)
public class FieldDS {

	@Attribute(name = "id", required = false)
	private String id;

	@Attribute(name = "value", required = false)
	private String value;

	public String getId() {
		return id;
	}

	public String getValue() {
		return value;
	}
}
