/*
 * Has no mapped fields, so Simple reads the element and, with strict=false, ignores all of its
 * content.
 */
package com.obvavel.magento.customer.ds;

import java.io.Serializable;

import org.simpleframework.xml.Root;

/**
 * The payment method of an order. Nothing reads its content yet.
 */
@Root(name = "payment_method", strict = false)
public class PaymentMethodDS implements Serializable {

	private static final long serialVersionUID = 1L;
}
