// Stand-in for the cross-promotion ad SDK's ad calls (the SDK is not available here). There is
// no ad network: a placement counts as loaded once asked for, and showing it reports it
// dismissed. The SDK's server list of promoted apps is stood in for by the file
// "more_apps.json" in the app's files dir (a JSON array of objects with package_name, info,
// icon, url, name and priority).
package com.build.gate;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

import pojo.jopo.AdConfig;
import pojo.jopo.AdsListener;

public class Regex {
    public static final String MORE_APPS_FILE = "more_apps.json";

    private static final Set<String> loaded = new HashSet<>();

    /**
     * The promoted-apps JSON array text, or "" when the file is absent or unreadable.
     */
    public static String MoreApp(Context context) {
        File file = new File(context.getFilesDir(), MORE_APPS_FILE);
        if (!file.isFile()) {
            return "";
        }
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * Loads the ad of a placement and reports onLoaded.
     */
    public static void loadAds(final String placement, Activity activity) {
        loaded.add(placement);
        report(new Runnable() {
            @Override
            public void run() {
                AdConfig.getAdListener().onLoaded(placement);
            }
        });
    }

    /**
     * Shows a loaded placement and reports onDismissed once it is shown; onError when it was not
     * loaded.
     */
    public static void showAds(final String placement, Activity activity) {
        final boolean shown = loaded.remove(placement);
        report(new Runnable() {
            @Override
            public void run() {
                if (shown) {
                    AdConfig.getAdListener().onDismissed(placement);
                } else {
                    AdConfig.getAdListener().onError(placement, "not loaded");
                }
            }
        });
    }

    public static void loadAndShow(String placement, Activity activity) {
        loadAds(placement, activity);
        showAds(placement, activity);
    }

    /**
     * Posts the event to the main thread when a listener is set, in call order.
     */
    private static void report(final Runnable event) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AdsListener listener = AdConfig.getAdListener();
                if (listener != null) {
                    event.run();
                }
            }
        });
    }
}
