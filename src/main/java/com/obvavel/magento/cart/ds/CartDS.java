/*
 * Holds a cart response read by Simple XML; every mapping is optional, so absent blocks stay null.
 * The derived getters scan the summary, totals and discount lists by label or id and turn found
 * values into USD Money. When a list or looked-up field is null they fall back to false, null or
 * USD 0.00.
 */
package com.obvavel.magento.cart.ds;

import java.util.List;

import org.joda.money.CurrencyUnit;
import org.joda.money.Money;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name="cart, message",strict=false)
public class CartDS {
	/**
	 * summary block
	 */
	@ElementList(name="summary",required=false)
	private List<SummaryItemDS> summary;
	/**
	 * Only index 0 of this list is used by the discount getters below.
	 */
	@ElementList(name="discount",required=false)
	private List<PriceDS> discount;
	/**
	 * products block
	 */
	@ElementList(name="products",required=false)
	private List<ItemDS> products;
	
	@ElementList(name="totals",required=false)
	private List<TotalDS> totals;
	
	@Element(name="status",required=false)
	private String status;
	@Element(name="text",required=false)
	private String text;
	
	public void setSummary(List<SummaryItemDS> summary) {
		this.summary = summary;
	}
	public List<SummaryItemDS> getSummary() {
		return summary;
	}
	
	public void setDiscount(List<PriceDS> discount) {
		this.discount = discount;
	}
	public List<PriceDS> getDiscount() {
		return discount;
	}
	
	public void setProducts(List<ItemDS> products) {
		this.products = products;
	}
	public List<ItemDS> getProducts() {
		return products;
	}
	public void setTotals(List<TotalDS> totals) {
		this.totals = totals;
	}
	public List<TotalDS> getTotals() {
		return totals;
	}
	
	
	public void setStatus(String status) {
		this.status = status;
	}
	public String getStatus() {
		return status;
	}
	
	public void setText(String text) {
		this.text = text;
	}
	public String getText() {
		return text;
	}
	
	/**
	 * Only the first entry labelled has_coupon_code (any case) is checked, and it gives true only
	 * for value "1". A null list, label or value gives false.
	 */
	public Boolean getHas_coupon_code(){
		try {
			 for (SummaryItemDS cb : summary){
				 if (cb.getLabel().equalsIgnoreCase("has_coupon_code")) {
					 return cb.getValue().equalsIgnoreCase("1");
				 }
			 }
		} catch (NullPointerException e) {
			return false;
		}
		 return false;
	}
	/**
	 * Parses the first total with id total_grand_total, e.g. "12.5" gives USD 12.50; Money.of
	 * throws ArithmeticException for more than two decimals. One try covers the whole loop, so a
	 * null id on an earlier entry also yields USD 0.00.
	 */
	public Money getGrandTotal(){
		try {
			 for (TotalDS t : totals){
				 if (t.getId().equalsIgnoreCase("total_grand_total")) {					 
					 return Money.of(CurrencyUnit.USD, Double.parseDouble(t.getItem().getValue()));
				 }
			 }
		} catch (NullPointerException e) {
			return Money.of(CurrencyUnit.USD, 0.00);
		}
		 return Money.of(CurrencyUnit.USD, 0.00);
	}
	/**
	 * A shipping total with a null item reads as USD 0.00 here, while getHasDelivery still returns
	 * true.
	 */
	public Money getShippingTotal(){
		try {
			 for (TotalDS t : totals){
				 if (t.getId().equalsIgnoreCase("total_shipping")) {					 
					 return Money.of(CurrencyUnit.USD, Double.parseDouble(t.getItem().getValue()));
				 }
			 }
		} catch (NullPointerException e) {
			return Money.of(CurrencyUnit.USD, 0.00);
		}
		 return Money.of(CurrencyUnit.USD, 0.00);
	}
	/**
	 * Same lookup as getGrandTotal, keyed on total_subtotal.
	 */
	public Money getSubTotal(){
		try {
			 for (TotalDS t : totals){
				 if (t.getId().equalsIgnoreCase("total_subtotal")) {					 
					 return Money.of(CurrencyUnit.USD, Double.parseDouble(t.getItem().getValue()));
				 }
			 }
		} catch (NullPointerException e) {
			return Money.of(CurrencyUnit.USD, 0.00);
		}
		 return Money.of(CurrencyUnit.USD, 0.00);
	}
	/**
	 * Only the first discount entry is read. A null or empty list, or a null value, gives USD 0.00.
	 */
	public Money getDiscountTotal(){
		try {
			 return Money.of(CurrencyUnit.USD, Double.parseDouble(discount.get(0).getValue()));
		} catch (NullPointerException | IndexOutOfBoundsException e) {
			return Money.of(CurrencyUnit.USD, 0.00);
		}
	}
	/**
	 * Label of the first discount entry, or null when the discount list is missing or empty.
	 */
	public String getDiscountLabel(){
		try {
			 return discount.get(0).getLabel();
		} catch (NullPointerException | IndexOutOfBoundsException e) {
			return null;
		}
	}
	/**
	 * Counts entries only, so it can be true while getDiscountTotal is USD 0.00 because the first
	 * value is null.
	 */
	public Boolean getHasDiscount(){
		try {
			 return discount.size()>0?true:false;
		} catch (NullPointerException e) {
			return false;
		}
	}
	/**
	 * A total_shipping id is enough; its amount is not read.
	 */
	public Boolean getHasDelivery(){
		try {
			 for (TotalDS t : totals){
				 if (t.getId().equalsIgnoreCase("total_shipping")) {					 
					 return true;
				 }
			 }
		} catch (NullPointerException e) {
			 return false;
		}
		 return false;
	}
}
