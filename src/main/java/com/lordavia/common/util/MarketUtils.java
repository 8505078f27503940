package com.lordavia.common.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.lordavia.common.AppSetup;

import java.util.List;

/**
 * 应用市场跳转和操作工具类
 */

public class MarketUtils {

    /**
     * 打开指定链接的应用市场，如果还没安装市场应用，那么就打开相应的网页
     * @param context 上下文
     * @param url google play url
     * @param keyWord  关键字
     */
    private static void openMarketLink(Context context, String url, String keyWord) {
        String link = url + keyWord;

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(link));

        // Flag 0 asks for every activity that can view the link. The intent is pinned to the Play
        // Store package only when one of the matches belongs to it.
        List<ResolveInfo> infos = context.getPackageManager().queryIntentActivities(intent, 0);

        for (ResolveInfo info : infos) {
            if (info.activityInfo.packageName.equals("com.android.vending")) {
                intent.setPackage("com.android.vending");
                context.startActivity(intent);
                return;
            }
        }

        // 打开浏览器
        if (url.contains("search")) {
            // The prefix alone picks the web page: one containing "search" maps to a publisher
            // search, any other to the details page for keyWord.
            url = "https://play.google.com/store/search?q=pub:" + keyWord;
        } else {
            url = "https://play.google.com/store/apps/details?id=" + keyWord;
        }

        Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        context.startActivity(webIntent);
    }

    /**
     * 给应用打分
     * @param context 上下文
     */
    public static void rateApp(Context context) {
        // The flag is written unconditionally, before the store opens, whether or not the user
        // goes on to rate.
        SharedPreferences preferences = context.getSharedPreferences("PRE_DEFAULT", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("KEY_IS_COMMENTED", true);
        editor.apply();

        AppSetup.onRateApp();
        openMarketLink(context, "market://details?id=", context.getPackageName());
    }

    /**
     * 打开指定的应用详细界面
     * @param context   上下文
     * @param packageName   应用的包名
     */
    public static void openMarketDetails(Context context, String packageName) {
        openMarketLink(context, "market://details?id=", packageName);
    }

    /**
     * 打开开发者页面
     * @param context   上下文
     */
    public static void openDeveloperPage(Context context) {
        openMarketLink(context, "market://search?q=pub:", "DemoStudio");
    }

    /**
     * Gives the https details page of the running app's own package, for example for share text.
     */
    public static String getMarketUrl(Context context) {
        String url = "https://play.google.com/store/apps/details?id=";
        url = url + context.getPackageName();
        return url;
    }
}
