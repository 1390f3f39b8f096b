/*
 * Root of an unlock XML document as read by the Simple XML framework: optional countries and
 * manufacturers lists and an optional thismodel element. An absent section leaves its getter
 * returning null, unlike ManufacturerDS.getModels, which never does.
 */
package com.obvavel.magento.configuration.ds;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "unlock", strict = false)
public class UnlockDS {
	@ElementList(name = "countries", required = false)
	private List<CountryDS> countries;

	@ElementList(name = "manufacturers", required = false)
	private List<ManufacturerDS> manufacturers;

	@Element(name = "thismodel", required = false)
	private ThisModelDS thismodel;

	public void setThismodel(ThisModelDS thismodel) {
		this.thismodel = thismodel;
	}

	public ThisModelDS getThismodel() {
		return thismodel;
	}

	public UnlockDS() {
	}

	public List<ManufacturerDS> getManufacturers() {
		return manufacturers;
	}

	public List<CountryDS> getCountries() {
		return countries;
	}
}
