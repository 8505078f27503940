package com.lordavia.lib.core.product;

/**
 * A promoted app: its store package and the string and drawable resources that describe it.
 */
public class AppProduct extends Product {
    private int description;
    private String packageName;

    public AppProduct(int icon, int title, int price) {
        super(icon, title, price);
    }

    public void setTitle(int title) {
        this.title = title;
    }

    public void setDescription(int description) {
        this.description = description;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
