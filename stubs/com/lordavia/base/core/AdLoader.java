// Stand-in for the ad library's banner view (the library is not available here); the banner
// itself comes from an ad service, and the mixer's adView field is never assigned one.
package com.lordavia.base.core;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Banner ad view that follows its screen's lifecycle.
 */
public abstract class AdLoader extends FrameLayout {

    public AdLoader(Context context) {
        super(context);
    }

    public abstract void loadAd();

    public abstract void resume();

    public abstract void pause();

    public abstract void destroy();
}
