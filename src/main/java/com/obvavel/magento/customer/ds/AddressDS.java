/*
 * The items are inline, so item elements sit right under address; with none present, getItems
 * returns null rather than an empty list.
 */
package com.obvavel.magento.customer.ds;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * The customer's address book: one item per address.
 */
@Root(name = "address", strict = false)
public class AddressDS {

	@ElementList(inline = true, name = "item", required = false)
	private List<AddressItemDS> items;

	public List<AddressItemDS> getItems() {
		return items;
	}
}
