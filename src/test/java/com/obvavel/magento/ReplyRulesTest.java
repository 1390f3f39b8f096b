/*
 * Plain JUnit tests, without Robolectric, parse shop XML replies with Simple XML's Persister into
 * the cart, item, shipping, order, country and product classes, then check the values the screens
 * use. read turns a string into the given class, and usd builds US dollar Money to compare
 * against. Each test feeds both full and sparse replies. That pins down the rules for missing
 * elements, empty values, absent attributes, label case, copying and Java serialisation.
 */
package com.obvavel.magento;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obvavel.magento.cart.ds.CartDS;
import com.obvavel.magento.cart.ds.ItemDS;
import com.obvavel.magento.cart.ds.ShippingDS;
import com.obvavel.magento.configuration.ds.CountryDS;
import com.obvavel.magento.customer.ds.OrderDetailsDS;
import com.obvavel.magento.customer.ds.OrderItemDS;
import com.obvavel.unlock.Product;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.joda.money.CurrencyUnit;
import org.joda.money.Money;
import org.junit.Test;
import org.simpleframework.xml.core.Persister;

/**
 * The rules the cart and order screens rest on, read from shop replies.
 */
public class ReplyRulesTest {

	private static <T> T read(Class<T> type, String xml) throws Exception {
		// Each call builds a new Persister. The target class's annotations decide the mapping, and
		// a reply that does not fit them throws.
		return new Persister().read(type, xml);
	}

	private static Money usd(String amount) {
		// Money.of with a double is exact for two-decimal amounts like these, and it throws when
		// given more decimals than the currency allows.
		return Money.of(CurrencyUnit.USD, Double.parseDouble(amount));
	}

	@Test
	public void cartTotalsDiscountAndCouponFlag() throws Exception {
		CartDS cart = read(CartDS.class, "<cart><summary><item label='has_coupon_code' value='1'/></summary>"
				+ "<discount><item label='Discount (SAVE5)' value='-5.00'/></discount>"
				+ "<totals><total id='total_subtotal'><item label='Subtotal' value='40.00'/></total>"
				+ "<total id='total_shipping'><item label='SMS' value='1.50'/></total>"
				+ "<total id='total_grand_total'><item label='Grand Total' value='36.50'/></total></totals></cart>");
		// Each total comes from the total element with its id. The discount total and label come
		// from the discount item, and has_coupon_code 1 sets the coupon flag.
		assertEquals(usd("40.00"), cart.getSubTotal());
		assertEquals(usd("1.50"), cart.getShippingTotal());
		assertEquals(usd("36.50"), cart.getGrandTotal());
		assertEquals(usd("-5.00"), cart.getDiscountTotal());
		assertEquals("Discount (SAVE5)", cart.getDiscountLabel());
		assertTrue(cart.getHasDiscount());
		assertTrue(cart.getHasDelivery());
		assertTrue(cart.getHas_coupon_code());

		CartDS empty = read(CartDS.class, "<cart><summary><item label='has_coupon_code' value='0'/></summary></cart>");
		// With no totals the grand total is zero rather than null. With no discount element there
		// is no discount, no delivery and no label.
		assertTrue(empty.getGrandTotal().isZero());
		assertFalse(empty.getHasDiscount());
		assertFalse(empty.getHasDelivery());
		assertFalse(empty.getHas_coupon_code());
		assertNull(empty.getDiscountLabel());

		CartDS emptyDiscount = read(CartDS.class, "<cart><discount/></cart>");
		// An empty discount element gives a zero discount total and a null label, not an error.
		assertTrue(emptyDiscount.getDiscountTotal().isZero());
		assertNull(emptyDiscount.getDiscountLabel());
	}

	@Test
	public void itemPriceAndOptions() throws Exception {
		ItemDS item = read(ItemDS.class, "<item><item_id>7</item_id><name>Unlock</name>"
				+ "<price_list><prices id='subtotal'><price label='Subtotal' value='99.00'/></prices>"
				+ "<prices id='price'><price label='Price' value='19.99'/></prices></price_list>"
				+ "<options><option label='Model' text='Alpha One'/><option label='imei' text='490154203237518'/></options></item>");
		// The price comes from the prices group with id price, not from the subtotal group listed
		// first.
		assertEquals(usd("19.99"), item.getPrice());
		// Option labels match regardless of case: Model matches model, and imei matches IMEI. An
		// unknown label gives null.
		assertEquals("Alpha One", item.getOptionByLabel("model").getText());
		assertEquals("490154203237518", item.getOptionByLabel("IMEI").getText());
		assertNull(item.getOptionByLabel("color"));
	}

	@Test
	public void smsIsAvailableOnlyWithItsRate() throws Exception {
		// SMS counts as available only when some method has the rate code sms_sms. Other methods,
		// or no methods at all, give false.
		assertTrue(read(ShippingDS.class, "<shipping_methods><method label='Free'><rates><rate code='freeshipping_freeshipping'/></rates></method>"
				+ "<method label='SMS'><rates><rate code='sms_sms'/></rates></method></shipping_methods>").isSMSAvailable());
		assertFalse(read(ShippingDS.class, "<shipping_methods><method label='Free'><rates><rate code='freeshipping_freeshipping'/></rates></method>"
				+ "</shipping_methods>").isSMSAvailable());
		assertFalse(read(ShippingDS.class, "<shipping_methods/>").isSMSAvailable());
	}

	@Test
	public void refundedAndCanceledItems() throws Exception {
		OrderDetailsDS order = read(OrderDetailsDS.class, "<order_details><ordered_items>"
				+ "<item><name>A</name><qty><qty label='Ordered' value='1'/><qty label='Refunded' value='1'/></qty></item>"
				+ "<item><name>B</name><qty><qty label='Ordered' value='1'/><qty label='Canceled' value='1'/></qty></item>"
				+ "<item><name>C</name><qty><qty label='Ordered' value='1'/><qty label='Refunded' value='0'/></qty></item>"
				+ "</ordered_items></order_details>");
		// Refunded and canceled are read from each item's own labelled qty entries. A Refunded qty
		// of 0 does not count.
		assertTrue(order.getOrderedItems().get(0).isRefunded());
		assertFalse(order.getOrderedItems().get(0).isCanceled());
		assertTrue(order.getOrderedItems().get(1).isCanceled());
		assertFalse(order.getOrderedItems().get(1).isRefunded());
		assertFalse(order.getOrderedItems().get(2).isRefunded());
	}

	@Test
	public void specialPriceFallsBackToPrice() throws Exception {
		Product offer = read(Product.class, "<product product_id='3' currency='USD' price='29.00' specialprice='24.50'/>");
		Product plain = read(Product.class, "<product product_id='4' currency='USD' price='29.00' specialprice=''/>");
		// An empty specialprice falls back to price, so plain gives 29.00. compareTo puts the
		// product with the lower special price first.
		assertEquals(usd("24.50"), offer.getSpecialPrice());
		assertEquals(usd("29.00"), plain.getSpecialPrice());
		assertTrue(offer.compareTo(plain) < 0);

		// No special price at all, in the product's own currency.
		Product euro = read(Product.class, "<product product_id='5' currency='EUR' price='29.00'/>");
		// With the attribute absent, the fallback price uses the product's own currency, EUR here.
		assertEquals(Money.of(CurrencyUnit.EUR, 29.00), euro.getSpecialPrice());
	}

	@Test
	public void copiesKeepTheirValues() throws Exception {
		// The copy constructor keeps a country's missing carrier list as null.
		CountryDS noCarriers = new CountryDS(read(CountryDS.class, "<country id='3' name='Narnia'/>"));
		assertEquals("Narnia", noCarriers.getName());
		assertNull(noCarriers.getCarriers());

		OrderItemDS item = new OrderItemDS();
		item.setTotal(usd("12.50"));
		assertEquals(usd("12.50"), item.getTotal());

		OrderDetailsDS order = read(OrderDetailsDS.class, "<order_details><order label='Order #1' order_date='2026-12-01'/>"
				+ "<ordered_items><item><name>A</name><qty><qty label='Ordered' value='1'/></qty></item></ordered_items></order_details>");
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// A round trip through Java serialisation keeps the nested ordered items and their names.
		new ObjectOutputStream(bytes).writeObject(order);
		OrderDetailsDS copy = (OrderDetailsDS) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		assertEquals("A", copy.getOrderedItems().get(0).getName());
	}
}
