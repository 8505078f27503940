// Stand-in for the ad library's splash-ad API (the library is not available here); with no
// splash service SplashAdManager reports the failure at once.
package com.lordavia.ad.core;

import android.view.ViewGroup;

/**
 * Shows a splash ad in a container and reports when it cannot.
 */
public interface AdFailureNotifier {

    void showSplashAd(ViewGroup adContainer, AdFailureListener listener);

    interface AdFailureListener {
        void onAdFailed(String message);
    }
}
