package com.lordavia.lib.core;

import com.lordavia.base.core.AdLoader;

/**
 * Passes a screen's resume, pause and destroy on to the banner ad views shown in it.
 */
public class LifecycleHelper {
    private final AdLoader[] adViews;

    public LifecycleHelper(AdLoader... adViews) {
        this.adViews = adViews;
    }

    public void resume() {
        for (AdLoader adView : adViews)
            adView.resume();
    }

    public void pause() {
        for (AdLoader adView : adViews)
            adView.pause();
    }

    public void destroy() {
        for (AdLoader adView : adViews)
            adView.destroy();
    }
}
