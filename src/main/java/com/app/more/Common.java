package com.app.more;

import android.content.res.Resources;

public class Common {

    /**
     * Width of the device screen in pixels.
     */
    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }
}
