// Stand-in for the ad library's ad-slot model (the library is not available here).
package com.lordavia.ad.core.model;

/**
 * One ad placement: its network id, the kind of ad and the layout the ad is shown in.
 */
public class AdSlot {
    private final String id;
    private final AdType type;
    private int resourceId;

    public AdSlot(String id, AdType type) {
        this.id = id;
        this.type = type;
    }

    public AdType getType() {
        return type;
    }

    public void setResourceId(int resourceId) {
        this.resourceId = resourceId;
    }

    public enum AdType {
        TYPE_FACEBOOK_ALL, TYPE_FACEBOOK_SMALL, TYPE_XIAOMI_SMALL_PIC, TYPE_XIAOMI_BIG_PIC, TYPE_ADMOB
    }
}
