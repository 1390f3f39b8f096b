/*
 * Maps one total element: the id attribute names the kind of total and the item element holds the
 * amount, which CartDS finds by matching the id.
 */
package com.obvavel.magento.cart.ds;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name="total",strict=false)
public class TotalDS {

	@Attribute(name="id",required=false)
	private String id;
	
	@Element(name="item",required=false)
	private PriceDS item;
	
	public void setItem(PriceDS item) {
		this.item = item;
	}
	public PriceDS getItem() {
		return item;
	}
	
	public void setId(String id) {
		this.id = id;
	}
	public String getId() {
		return id;
	}
}
