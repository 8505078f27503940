package com.lordavia.lib.core.product;

/**
 * An ad-free period, in milliseconds, offered for a price.
 */
public class NoAdProduct extends Product {
    private long duration;

    public NoAdProduct(int icon, int title, int price) {
        super(icon, title, price);
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
