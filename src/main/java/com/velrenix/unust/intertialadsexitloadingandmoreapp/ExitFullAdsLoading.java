/*
 * Handles the exit interstitial under the exit_full_ads placement. loadAdsExitApps requests the
 * ad, creates the loading dialog and registers an AdConfig listener. That listener tracks
 * exitAdLoaded and, when the ad is dismissed, shows the loading dialog for 1.5 seconds and then
 * finishes the activity. showAdsFullExitApps shows the ad if it has loaded and otherwise finishes
 * the activity at once. Only the listener registered by loadAdsExitApps sets the shared static
 * fields, so that call must come first.
 */
package com.velrenix.unust.intertialadsexitloadingandmoreapp;

import android.app.Activity;
import android.os.CountDownTimer;
import android.util.Log;

import com.build.gate.Regex;

import pojo.jopo.AdConfig;
import pojo.jopo.AdsListener;

public class ExitFullAdsLoading {
    /**
     * Created once per load call and shown again on each dismissal of the exit ad.
     */
    static DialogExitAppsLoading dialogExitAppsLoading;
    /**
     * Set by a load of exit_full_ads and cleared by an error of exit_full_ads.
     */
    static boolean exitAdLoaded;

    static CountDownTimer mTimerExit;
    public static String TAG = ExitFullAdsLoading.class.getSimpleName();



    public static void loadAdsExitApps(final Activity mContext){
        Statics.logEventFlurry("3d_dj_load_ads_full_exit_app");
        Log.i(TAG,"loadAdsExitApps");
        try {
            Regex.loadAds("exit_full_ads",mContext);
            dialogExitAppsLoading = new DialogExitAppsLoading(mContext);

            // Each callback acts only for exit_full_ads; other placements are only logged.
            AdConfig.setAdListener(new AdsListener() {
                @Override
                public void onLoaded(String placement) {
                    if (placement.equals("exit_full_ads")) {
                        exitAdLoaded = true;
                    }
                    Log.i(TAG,"onLoaded :"+placement);

                }

                @Override
                public void onError(String placement, String message) {
                    Log.i(TAG,"onError:"+placement);

                    if (placement.equals("exit_full_ads")) {
                        exitAdLoaded = false;
                    }

                }

                @Override
                public void onDismissed(String placement) {
                    Log.i(TAG,"onDismissed :"+placement);

                    if (placement.equals("exit_full_ads")) {
                        try {
                            dialogExitAppsLoading.show();
                            // With a 1500 ms total and a 1000 ms interval, only onFinish does
                            // work, about 1.5 seconds after start.
                            mTimerExit = new CountDownTimer(1500, 1000) {
                                public void onTick(long millisUntilFinished) {

                                }

                                public void onFinish() {
                                    if (dialogExitAppsLoading.isShowing()) {
                                        dialogExitAppsLoading.dismiss();
                                    }
                                    // The activity closes only after the loading dialog has been
                                    // taken down.
                                    mContext.finish();
                                }
                            }.start();
                            Log.i(TAG,"ExitADGG_onAdClosed");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showAdsFullExitApps(Activity mContext)
    {
        Statics.logEventFlurry("3d_dj_click_show_ads_full_exit_app");
        try {
            // If no load was reported, or an error cleared the flag, the activity finishes without
            // an ad.
            if(exitAdLoaded) {
                Log.i(TAG, "showAdsFullExitApps");
                Regex.showAds("exit_full_ads", mContext);
                Statics.logEventFlurry("3d_dj_show_ads_full_exit_app_succes");
                if (dialogExitAppsLoading.isShowing()) {
                    dialogExitAppsLoading.dismiss();
                }
            }
           else {
            Statics.logEventFlurry("3d_dj_show_ads_full_exit_app_fail");
            mContext.finish();
           }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
