/*
 * Holds one suggested app as plain strings: package name, icon link, description, banner link and
 * display name. SuggestProApp shows the description, banner and name, and passes the package name
 * to the market page.
 */
package com.app.more;

public class MoreApp {

    private String pkm;
    private String linkIcon;
    private String des;
    private String linkBanner;
    private String name;

    /**
     * Object saving information app
     */
    public MoreApp(String pkm, String linkIcon, String des, String linkBanner, String name) {
        // Arguments come in the order package, icon, description, banner, name. Constant.initAds
        // fills them from the keys package_name, icon, info, url and name.
        this.pkm = pkm;
        this.linkIcon = linkIcon;
        this.des = des;
        this.linkBanner = linkBanner;
        this.name = name;
    }

    public String getPkm() {
        return pkm;
    }

    public void setPkm(String pkm) {
        this.pkm = pkm;
    }

    public String getLinkIcon() {
        return linkIcon;
    }

    public void setLinkIcon(String linkIcon) {
        this.linkIcon = linkIcon;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public String getLinkBanner() {
        return linkBanner;
    }

    public void setLinkBanner(String linkBanner) {
        this.linkBanner = linkBanner;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
