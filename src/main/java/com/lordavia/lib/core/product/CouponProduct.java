package com.lordavia.lib.core.product;

/**
 * A discount coupon offered for a price.
 */
public class CouponProduct extends Product {
    public CouponProduct(int icon, int title, int price) {
        super(icon, title, price);
    }
}
