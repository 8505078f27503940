// Stand-in for the ad library's activity-bound interstitial API (the library is not available
// here).
package com.lordavia.ad.core;

import android.app.Activity;

/**
 * An interstitial service that shows its ads over a given activity.
 */
public interface ActivityInterstitialAdService extends IInterstitialAdService {

    void pauseAd(Activity activity);

    void showAd(Activity activity);

    void showLoadedAd(Activity activity);

    void addAdListener(Activity activity, AdListener listener);

    void removeAdListener(Activity activity);
}
