/*
 * Maps one cart product: scalar fields stay raw strings, and nested price and option lists carry
 * the details. getPrice and getOptionByLabel search those lists, match ids and labels
 * case-insensitively and take the first hit.
 */
package com.obvavel.magento.cart.ds;

import java.util.List;

import org.joda.money.CurrencyUnit;
import org.joda.money.Money;
import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name="item",strict=false)
public class ItemDS {

	/**
	 * Read from an attribute of the item element, unlike the other scalars, which are child
	 * elements.
	 */
	@Attribute(name="entity_id",required=false)
	private String entity_id;
	@Element(name="entity_type",required=false)
	private String entity_type;
	
	@Element(name="item_id",required=false)
	private String item_id;
	@Element(name="name",required=false)
	private String name;
	@Element(name="code",required=false)
	private String code;
	/**
	 * Kept as text; nothing here parses it to a number.
	 */
	@Element(name="qty",required=false)
	private String qty;
	@Element(name="icon",required=false)
	private String icon;
	
	@ElementList(name="price_list", required=false)
	private List<PriceListDS> price_list;
	@ElementList(name="options", required=false)
	private List<OptionDS> options;
	
	/**
	 * Returns null when options is null or no label matches.
	 */
	public OptionDS getOptionByLabel(String label){
		if (options != null){
			for (OptionDS option : options) {
				if (option.getLabel().equalsIgnoreCase(label)) {
					return option;
				}
			}
		}
		return null;
	}
	
	/**
	 * price_list must be non-null. The loop stops at the first entry with id "price": e.g. id
	 * "PRICE" with value "9.99" gives USD 9.99. A matching entry with no price element, or no
	 * match at all, returns null.
	 */
	public Money getPrice(){
		Money price = (Money)null;
		for (PriceListDS pl : price_list){
			if (pl.getId().equalsIgnoreCase("price")) {
				if (pl.getPrice()!=null) {
					price = Money.of(CurrencyUnit.USD, Double.parseDouble(pl.getPrice().getValue()));					
				}
				break;
			}
		}
		return price;
	}
	
	public void setEntity_id(String entity_id) {
		this.entity_id = entity_id;
	}
	public String getEntity_id() {
		return entity_id;
	}
	public void setEntity_type(String entity_type) {
		this.entity_type = entity_type;
	}
	public String getEntity_type() {
		return entity_type;
	}
	
	public void setItem_id(String item_id) {
		this.item_id = item_id;
	}
	public String getItem_id() {
		return item_id;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	public String getName() {
		return name;
	}
	
	public void setCode(String code) {
		this.code = code;
	}
	public String getCode() {
		return code;
	}
	
	public void setQty(String qty) {
		this.qty = qty;
	}
	public String getQty() {
		return qty;
	}
	
	public void setIcon(String icon) {
		this.icon = icon;
	}
	public String getIcon() {
		return icon;
	}
	
	public void setPriceList(List<PriceListDS> price_list) {
		this.price_list = price_list;
	}
	public List<PriceListDS> getPriceList() {
		return price_list;
	}
	
	public void setOptions(List<OptionDS> options) {
		this.options = options;
	}
	public List<OptionDS> getOptions() {
		return options;
	}
}
