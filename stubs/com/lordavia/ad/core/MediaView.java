// Stand-in for the ad library's video-ad view (the library is not available here); only an ad
// service would create one.
package com.lordavia.ad.core;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * View that plays a video ad and tells its listener about playback.
 */
public class MediaView extends FrameLayout {
    protected MediaViewListener listener;

    public MediaView(Context context) {
        super(context);
    }

    public void setLordaviaMediaViewListener(MediaViewListener listener) {
        this.listener = listener;
    }

    public interface MediaViewListener {
        void onPlayStart();

        void onPlayPause();

        void onPlayComplete();
    }
}
