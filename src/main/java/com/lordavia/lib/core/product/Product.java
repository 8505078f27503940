package com.lordavia.lib.core.product;

/**
 * An entry of the product list: its drawable and string resources and its price.
 */
public class Product {
    protected int icon;
    protected int title;
    protected final int price;

    public Product(int icon, int title, int price) {
        this.icon = icon;
        this.title = title;
        this.price = price;
    }
}
