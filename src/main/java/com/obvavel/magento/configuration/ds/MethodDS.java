package com.obvavel.magento.configuration.ds;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "method", strict = false)
public class MethodDS {
	/**
	 * Optional, so a method element may come without a label and getLabel then returns null.
	 */
	@Attribute(required = false, name = "label")
	private String label;
	/**
	 * Optional; when absent, getRates returns null, so callers must check before iterating.
	 */
	@ElementList(required = false, name = "rates")
	private List<RateDS> rates;

	/**
	 * @param label
	 *            the label to set
	 */
	public void setLabel(String label) {
		this.label = label;
	}

	/**
	 * @return the label
	 */
	public String getLabel() {
		return label;
	}

	/**
	 * @param rates
	 *            the RateDS list to set
	 */
	public void setRates(List<RateDS> rates) {
		this.rates = rates;
	}

	/**
	 * @return the RateDS list
	 */
	public List<RateDS> getRates() {
		return rates;
	}

}
