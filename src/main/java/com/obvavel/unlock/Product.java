/*
 * Holds one unlock product read from XML attributes. The currency and both prices are kept as
 * text, and CurrencyUnit and Money objects are built from that text on first access and cached.
 * Setters update the object and its text together, so both routes give the same values. Products
 * are ordered by special price, which falls back to the regular price.
 */
package com.obvavel.unlock;

import java.math.BigDecimal;

import org.joda.money.CurrencyUnit;
import org.joda.money.Money;
import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * strict=false lets the XML carry attributes and elements that have no matching field; only
 * annotated fields are read or written.
 */
@Root(name="product",strict=false)
public class Product implements Comparable<Product> {
	
	private CurrencyUnit 	currency;
	
	@Attribute(name="currency", required=false)
	private String      	currency_ds;

	@Attribute(name="product_id",required=false)
	private Long 		id;

	@Attribute(name="name", required=false)
	private String 		name;

	@Attribute(name="delivery_unit", required=false)
	private String 		delivery_unit;

	@Attribute(name="delivery_min", required=false)
	private int     	delivery_min;

	@Attribute(name="delivery_max", required=false)
	private int     	delivery_max;

	/**
	 * Not annotated, so it is never serialized; getPrice builds it from price_ds on the first call
	 * and caches it.
	 */
	private Money 		price;
	
	@Attribute(name="price", required=false)
	private String  price_ds;
	
	private Money  special_price;
	
	@Attribute(name="specialprice", required=false)
	private String  specialprice_ds;
	
	public void setCurrencyUnit(CurrencyUnit c) {this.currency=c; this.currency_ds=c.toString();}
	public 	CurrencyUnit getCurrencyUnit() {
		// An unknown currency code makes CurrencyUnit.of throw IllegalCurrencyException.
		if (currency==null) currency = CurrencyUnit.of(currency_ds);
		return currency;
	}
	public void setId(Long id_in) {this.id = id_in;}
	public Long getId() {return this.id;}
	
	public void setName(String s) {this.name = s;}
	public String getName() {return this.name;}
	
	public void setDelivery_unit(String s) {this.delivery_unit=s;}
	public String getDelivery_unit() {return this.delivery_unit;}
	
	public void setDelivery_min(int s) {this.delivery_min=s;}
	public int getDelivery_min() {return this.delivery_min;}
	
	public void setDelivery_max(int s) {this.delivery_max=s;}
	public int getDelivery_max() {return this.delivery_max;}
	
	public void setPrice(Money s) {
		this.price=s;
		this.price_ds=(s.getAmount()).toString();
	}
	public Money getPrice() {
		// Uses the currency in effect at the first call, e.g. price_ds "19.99" with code "EUR"
		// gives EUR 19.99; a later change to price_ds alone is not seen once this is cached.
		if ((price==null)) price = Money.of(this.getCurrencyUnit(),Double.valueOf(this.price_ds));
		return this.price;
	}
	
	public void setSpecialPrice(Money s) {
		this.special_price=s;
		this.specialprice_ds=(s.getAmount()).toString();
	}
	public Money getSpecialPrice() {
		// A special price that is missing or not a number falls back to the regular price.
		if (special_price==null) try {this.special_price = Money.of(this.getCurrencyUnit(),Double.valueOf(this.specialprice_ds));}
								 catch (NumberFormatException | NullPointerException e) {special_price=this.getPrice();}
		return this.special_price;
	}
	
	// Only the code is set here, so a currency read from XML afterwards is the one used.
	public Product() {currency_ds = CurrencyUnit.USD.toString(); }
	public Product(Long id_in, String name_in, String delivery_unit_in, int delivery_min_in, int delivery_max_in,
	BigDecimal price_in, BigDecimal special_price_in, CurrencyUnit currency_in) 
	{
		setDelivery_max(delivery_max_in);
		setDelivery_min(delivery_min_in);
		setDelivery_unit(delivery_unit_in);
		setId(id_in);
		setName(name_in);
		setPrice(Money.of(currency_in, price_in));
		setSpecialPrice(Money.of(currency_in, special_price_in));
		// The currency is set last; the price setters take a Money that carries its own currency,
		// so this order does not change them.
		setCurrencyUnit(currency_in);
	}
	
	@Override
	public int compareTo(Product another) {
		// Money.compareTo throws CurrencyMismatchException when the two products use different
		// currencies.
		return getSpecialPrice().compareTo(another.getSpecialPrice());
	}

}
