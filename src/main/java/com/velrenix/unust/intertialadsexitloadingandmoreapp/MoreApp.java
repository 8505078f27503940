/*
 * Mutable holder for one promoted app: package name, description, icon link, banner link, name and
 * priority. The loaders fill these from the JSON keys package_name, info, icon, url, name and
 * priority.
 */
package com.velrenix.unust.intertialadsexitloadingandmoreapp;

/**
 * Plain holder for one promoted app. priority stays a String and is sorted as a number.
 */
public class MoreApp {

    private String pkm;
    private String des;
    private String linkIcon;

    private String linkBanner;
    private String name;
    private String priority;

    /**
     * Parameter order differs from field order: the icon link comes second and the description
     * third, so callers must keep that order.
     */
    public MoreApp(String pkm, String linkIcon, String des, String linkBanner, String name,String priority) {
        this.pkm=pkm;
        this.linkIcon=linkIcon;
        this.des=des;
        this.linkBanner=linkBanner;
        this.name=name;
        this.priority=priority;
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

    /**
     * Callers that sort parse this with Integer.parseInt, so any value passed to setPriority must
     * be a decimal integer.
     */
    public String getPriority() {
        return priority;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }
}
