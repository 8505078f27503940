package com.lordavia.lib.core.product;

import java.util.ArrayList;
import java.util.List;

/**
 * A titled group of promoted apps in the product list.
 */
public class ProductGroup extends Product {
    private final List<AppProduct> apps = new ArrayList<>();

    public ProductGroup(int icon, int title, int price) {
        super(icon, title, price);
    }

    public void addApp(AppProduct app) {
        apps.add(app);
    }
}
