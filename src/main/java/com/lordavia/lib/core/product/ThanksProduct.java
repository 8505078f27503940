package com.lordavia.lib.core.product;

/**
 * A thank-you offered for a price.
 */
public class ThanksProduct {
    private final int icon;
    private final int title;
    private final int price;

    public ThanksProduct(int icon, int title, int price) {
        this.icon = icon;
        this.title = title;
        this.price = price;
    }
}
