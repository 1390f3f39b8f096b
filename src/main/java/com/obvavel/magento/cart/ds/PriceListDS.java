/*
 * Pairs an id attribute with an optional nested price element; ItemDS.getPrice selects the entry
 * whose id is "price" and reads its value.
 */
package com.obvavel.magento.cart.ds;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name="prices",strict=false)
public class PriceListDS {

	@Attribute(name="id",required=false)
	private String id;
	
	@Element(name="price",required=false)
	private PriceDS price;
	
	
	public void setId(String id) {
		this.id = id;
	}
	public String getId() {
		return id;
	}
	

	public void setPrice(PriceDS price) {
		this.price = price;
	}
	public PriceDS getPrice() {
		return price;
	}
}
