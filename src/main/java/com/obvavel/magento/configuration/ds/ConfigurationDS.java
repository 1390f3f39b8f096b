/*
 * Maps the configuration reply with every element optional, so any getter may return null,
 * including getCountries when the reply has no countries element. Numbers and flags stay as
 * strings, so cache_lifetime must be parsed and no_changes compared as text by whoever reads them.
 */
package com.obvavel.magento.configuration.ds;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * The shop's configuration reply: the unlock catalogue, the checkout countries and the cache
 * lifetime in seconds. no_changes is 1 when nothing changed since the last check.
 */
@Root(name = "configuration", strict = false)
public class ConfigurationDS {

	@Element(name = "status", required = false)
	private String status;

	@Element(name = "text", required = false)
	private String text;

	@Element(name = "no_changes", required = false)
	private String no_changes;

	@Element(name = "cache_lifetime", required = false)
	private String cache_lifetime;

	@Element(name = "unlock", required = false)
	private UnlockDS unlock;

	/**
	 * A wrapped list: the CheckoutCountryDS entries sit inside a countries element, unlike the
	 * inline lists elsewhere.
	 */
	@ElementList(name = "countries", required = false)
	private List<CheckoutCountryDS> countries;

	public String getStatus() {
		return status;
	}

	public String getText() {
		return text;
	}

	public String getNoChanges() {
		return no_changes;
	}

	public String getCacheLifetime() {
		return cache_lifetime;
	}

	public UnlockDS getUnlock() {
		return unlock;
	}

	public List<CheckoutCountryDS> getCountries() {
		return countries;
	}
}
