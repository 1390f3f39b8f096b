/*
 * Maps the account reply; the fieldsets are inline, so each fieldset element sits directly under
 * the root, and every part is optional. A reply with only status and text leaves getFieldset null,
 * while a form reply leaves status null unless setStatus fills it.
 */
package com.obvavel.magento.customer.ds;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * The customer's account form: its fieldsets, or status, text and logged_in on an error.
 */
@Root(name = "form, message", strict = false)
public class CustomerDS {

	@ElementList(inline = true, name = "fieldset", required = false)
	private List<FieldsetDS> fieldset;

	@Element(name = "status", required = false)
	private String status;

	@Element(name = "text", required = false)
	private String text;

	@Element(name = "logged_in", required = false)
	private String logged_in;

	public List<FieldsetDS> getFieldset() {
		return fieldset;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getStatus() {
		return status;
	}

	public String getText() {
		return text;
	}

	public String getLogged_in() {
		return logged_in;
	}
}
