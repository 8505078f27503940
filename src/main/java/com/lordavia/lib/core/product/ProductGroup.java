package com.lordavia.lib.core.product;

import java.util.ArrayList;
import java.util.List;

/**
 * A titled group of promoted apps in the product list.
 */
public class ProductGroup {
    private final int icon;
    private final int title;
    private final int price;
    private final List<AppProduct> apps = new ArrayList<>();

    public ProductGroup(int icon, int title, int price) {
        this.icon = icon;
        this.title = title;
        this.price = price;
    }

    public void addApp(AppProduct app) {
        apps.add(app);
    }
}
