package com.app.more;

import android.app.Activity;

import java.util.ArrayList;

public class Constant {

    /**
     * Starts empty; moreapp holds the raw JSON text once it has been fetched.
     */
    public static ArrayList<MoreApp> arrMoreApp = new ArrayList<>();
    public static String moreapp = "";

    public static void initAds(Activity activity) {
    }


    public static int currentDis = 1;


    public static void showMoreAppDialog(Activity activity) {
    }


}
