/*
 * Maps a rate element, keeping only its optional code attribute; other attributes and content are
 * ignored.
 */
package com.obvavel.magento.configuration.ds;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * One rate of a shipping method, e.g. sms_sms.
 */
@Root(name = "rate", strict = false)
public class RateDS {

	@Attribute(name = "code", required = false)
	private String code;

	public String getCode() {
		return code;
	}
}
