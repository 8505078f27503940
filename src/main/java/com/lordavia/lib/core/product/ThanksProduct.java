package com.lordavia.lib.core.product;

/**
 * A thank-you offered for a price.
 */
public class ThanksProduct extends Product {
    public ThanksProduct(int icon, int title, int price) {
        super(icon, title, price);
    }
}
