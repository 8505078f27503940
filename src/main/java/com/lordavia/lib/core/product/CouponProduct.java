package com.lordavia.lib.core.product;

/**
 * A discount coupon offered for a price.
 */
public class CouponProduct {
    private final int icon;
    private final int title;
    private final int price;

    public CouponProduct(int icon, int title, int price) {
        this.icon = icon;
        this.title = title;
        this.price = price;
    }
}
