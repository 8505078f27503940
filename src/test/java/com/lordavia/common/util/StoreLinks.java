package com.lordavia.common.util;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

/** Store apps for the tests, and the links the app opened. */
public final class StoreLinks {

    /** Makes an installed app of the package handle the link. */
    public static void handles(String pkg, String link) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        info.activityInfo.name = pkg + ".Main";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link)), info);
    }

    /** Makes the Play Store handle the link. */
    public static void storeHandles(String link) {
        handles("com.android.vending", link);
    }

    /** The next started activity as "package link" (package only when the intent names one). */
    public static String nextLink() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return (intent.getPackage() == null ? "" : intent.getPackage() + " ") + intent.getDataString();
    }
}
