/*
 * Shows a promoted-app dialog through two static calls that share one dialog field.
 * loadMoreAppsAndNativeAds builds a DialogMoreAppsAndNativeAds, whose constructor picks the app to
 * show, and stores it in that field. showAds then shows the dialog if an app was picked, and
 * otherwise calls Regex.loadAndShow for the start_app placement. showAds reads the field without a
 * null check, so the load call must come first.
 */
package com.velrenix.unust.intertialadsexitloadingandmoreapp;

import android.app.Activity;
import android.util.Log;

import com.build.gate.Regex;

public class DialogConfigMoreAppsAndNativeAds {

    static DialogMoreAppsAndNativeAds dialogMoreAppsAndNativeAds;
    public static String TAG = DialogConfigMoreAppsAndNativeAds.class.getSimpleName();



    public static void loadMoreAppsAndNativeAds(final Activity mContext){
        Statics.logEventFlurry("3d_dj_load_dialog_more_app_start_app");

         dialogMoreAppsAndNativeAds = new DialogMoreAppsAndNativeAds(mContext, new DialogMoreAppsAndNativeAds.Listener() {
            @Override
            public void loaded() {

            }

            @Override
            public void loadError() {

            }

            // Called from the dialog's call-to-action button before the store page opens, so the
            // dialog is closed first.
            @Override
            public void clickAction() {
                if (dialogMoreAppsAndNativeAds.isShowing()){
                    dialogMoreAppsAndNativeAds.dismiss();
                }
            }
        });


    }

    public static void showAds(Activity mContext){
        Statics.logEventFlurry("3d_dj_show_dialog_more_app_start_app");
        Log.d(TAG,"showAds");
        // isMoreApp was settled in the dialog's constructor, so no further loading is needed here.
        if (dialogMoreAppsAndNativeAds.isMoreApp) {
            Log.d(TAG,"isMoreApp1");
            dialogMoreAppsAndNativeAds.show();
            Statics.logEventFlurry("3d_dj_show_dialog_more_app_start_app_show_succes");
            Log.d(TAG,"isMoreApp2");

        }
        else {
            Log.d(TAG,"loadAndShow1");
            Regex.loadAndShow("start_app",mContext);
            Statics.logEventFlurry("3d_dj_show_dialog_more_app_start_app_show_fail_and_display_start_app_ads");
            Log.d(TAG,"loadAndShow2");

        }
    }
}
