package com.lordavia.lib.core.product;

/**
 * An ad-free period, in milliseconds, offered for a price.
 */
public class NoAdProduct {
    private final int icon;
    private final int title;
    private final int price;
    private long duration;

    public NoAdProduct(int icon, int title, int price) {
        this.icon = icon;
        this.title = title;
        this.price = price;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
