// Stand-in for the ad library's context-bound interstitial API (the library is not available
// here).
package com.lordavia.ad.core;

/**
 * An interstitial service that shows its ads by itself, without an activity.
 */
public interface InterstitialAdController extends IInterstitialAdService {

    void showAd();

    void showLoadedAd();

    void registerInterstitialAdListener(AdListener listener);

    void removeInterstitialAdListener(AdListener listener);
}
