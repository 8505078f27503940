/*
 * Starts analytics and ads. initAds installs an empty AdConfig listener and starts App with
 * Utils.team. When that request finishes, it prepares the preferences and starts the exit-ad load.
 * On the first run it then shows the start_app ad; on later runs it loads and shows the
 * promoted-app dialog. initFlurry builds the Flurry agent with idFlurry, and logEventFlurry sends
 * the named events the other classes log.
 */
package com.velrenix.unust.intertialadsexitloadingandmoreapp;

import android.app.Activity;

import com.build.gate.Regex;
import com.build.gate.Utils;
import com.flurry.android.FlurryAgent;

import pojo.jopo.AdConfig;
import pojo.jopo.AdsListener;
import pojo.jopo.App;
import pojo.jopo.RequestListener;

public class Statics {
    public static String idFlurry = "YOUR_FLURRY_API_KEY";

    public static void initAds (final Activity activity) {

        AdConfig.setAdListener(new AdsListener() {
            @Override
            public void onLoaded(String placement) {

            }

            @Override
            public void onError(String placement, String message) {

            }

            @Override
            public void onDismissed(String placement) {

            }
        });
        App.start(activity, Utils.team, new RequestListener() {
            @Override
            public void onFinish(int code, String message) {

                // Neither code nor message is checked, so these steps run whatever the request's
                // result.
                try {
                    new SharedPreferencesUtil(activity);
                    ExitFullAdsLoading.loadAdsExitApps(activity);

                     // The flag is stored before the ad call, so the first-run ad is attempted
                     // once even if it fails.
                     if(SharedPreferencesUtil.getisFirst().equals("0")) {
                         SharedPreferencesUtil.setisFirst("1");
                          Regex.loadAndShow("start_app",activity);
                         }
                    else {
                        // The order matters: loading builds the dialog and picks its app before
                        // showAds reads the shared field.
                        DialogConfigMoreAppsAndNativeAds.loadMoreAppsAndNativeAds(activity);
                        DialogConfigMoreAppsAndNativeAds.showAds(activity);
                         }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

        });
    }

    public static void initFlurry (Activity activity) {
        new FlurryAgent.Builder().build(activity, idFlurry);
    }

    public static void logEventFlurry (String event) {
        FlurryAgent.logEvent(event);
    }
}
