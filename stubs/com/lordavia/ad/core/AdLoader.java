// Stand-in for the ad library's native-ad loader API (the library is not available here); the ad
// services that implement it are absent, so NativeAdManager runs with no loader installed.
package com.lordavia.ad.core;

import android.view.View;

import com.lordavia.ad.core.model.AdSlot;

/**
 * Loads native ads for ad slots and hands out their views.
 */
public interface AdLoader {

    /**
     * Preloads the ad of a slot so a later getAdView can return it at once.
     */
    void addInitAd(AdSlot adSlot);

    /**
     * Returns a ready ad view, or null; a view loaded later goes to the listener.
     */
    View getAdView(AdSlot adSlot, NativeAdListener nativeAdListener);

    interface NativeAdListener {
        /**
         * @return true when the caller took the view into its layout
         */
        boolean onLoadAdView(View adView);

        void onLoadFailed();
    }
}
