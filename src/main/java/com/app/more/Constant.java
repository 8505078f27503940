package com.app.more;

import android.app.Activity;

import com.build.gate.Utils;

import java.util.ArrayList;

import pojo.jopo.AdConfig;
import pojo.jopo.App;

public class Constant {

    /**
     * Starts empty; moreapp holds the raw JSON text once it has been fetched.
     */
    public static ArrayList<MoreApp> arrMoreApp = new ArrayList<>();
    public static String moreapp = "";

    public static void initAds(Activity activity) {
        AdConfig.setAdListener(new Constant$1());
        App.start(activity, Utils.team, new Constant$2(activity));
    }


    public static int currentDis = 1;


    public static void showMoreAppDialog(Activity activity) {
        if (!arrMoreApp.isEmpty()) {
            MoreApp app = arrMoreApp.get(0);
            new SuggestProApp(activity, app.getPkm(), app.getDes(), app.getLinkBanner(), app.getName()).show();
        }
    }


}
