// Stand-in for the ad library's interstitial API (the library is not available here); no
// interstitial service is installed, so InterstitialAdManager shows nothing.
package com.lordavia.ad.core;

/**
 * An interstitial ad service.
 */
public interface IInterstitialAdService {

    void initInterstitialAd();

    /**
     * Listener handed to the service; the app registers none, so it declares no callbacks here.
     */
    interface AdListener {
    }
}
