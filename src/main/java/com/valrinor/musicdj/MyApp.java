/*
 * Sets up process-wide state at start-up: MultiDex in attachBaseContext, then in onCreate the
 * main-thread Handler, the static application Context, the ad managers and a list of product
 * items. Static helpers give the rest of the app access to that state: a fixed four-thread pool
 * created at class load, posting to the main thread, build-variant checks and the ad-display
 * check. getAppContext, postToMainThread and shouldShowAds read fields that onCreate assigns, so
 * they must only be called after the Application has been created.
 */
package com.valrinor.musicdj;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.support.multidex.MultiDex;

import com.valrinor.music.dj3d.R;
import com.lordavia.common.ads.AdServiceManager;
import com.lordavia.common.ads.AdSettings;
import com.lordavia.common.ads.InterstitialAdManager;
import com.lordavia.common.ads.NativeAdManager;
import com.lordavia.common.ads.SplashAdManager;
import com.lordavia.lib.core.AppLog;
import com.lordavia.lib.core.product.AppProduct;
import com.lordavia.lib.core.product.CouponProduct;
import com.lordavia.lib.core.product.NoAdProduct;
import com.lordavia.lib.core.product.ProductGroup;
import com.lordavia.lib.core.product.ThanksProduct;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MyApp extends Application {

    /**
     * Created once in the static block and never replaced, so every caller of getThreadPool shares
     * the same four workers.
     */
    private static ExecutorService threadPool;
    /**
     * Assigned in onCreate and null until then, so postToMainThread must not run earlier.
     */
    private static Handler mainHandler;
    public static int THREAD_POOL_SIZE = 4;

    public static int AD_MODE_NONE = 0;
    public static int AD_MODE_ENABLED = 1;

    /**
     * Holds the Application itself rather than an Activity, so it outlives any screen; it is null
     * until onCreate assigns it.
     */
    private static Context appContext;


    static {
        // Static fields initialise in textual order, so THREAD_POOL_SIZE is already 4 here;
        // because the pool is fixed at class load, assigning THREAD_POOL_SIZE later does not
        // resize it.
        threadPool = Executors.newFixedThreadPool(THREAD_POOL_SIZE);
    }

    /**
     * Instance-level switch read through isAdEnabled. It starts true and is separate from the
     * stored purchase flag that shouldShowAds checks.
     */
    private boolean adEnabled = true; // 广告是否启用

    @Override
    protected void attachBaseContext(Context base) {
        // super must run first so the Application has a base Context before MultiDex.install uses
        // it; the install happens here, ahead of onCreate, so later code can load classes from
        // secondary dex files.
        super.attachBaseContext(base);
        // MultiDex 处理
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppLog.setDebug(false);
        // Handler() binds to the looper of the calling thread; onCreate runs on the main thread,
        // so Runnables posted through it run there.
        mainHandler = new Handler();
        appContext = this;
        // 加载广告服务
        AdServiceManager.getInstance().loadServices();
        AdServiceManager.getInstance().initService(this, "", false);
        SplashAdManager.getInstance().init(this, "");
        InterstitialAdManager.getInstance().init(this, "ca-app-pub-0000000000000000/0000000000");
        InterstitialAdManager.getInstance().initInterstitialAd();
        NativeAdManager.getInstance().init(false, this);
        AdSettings.getInstance().configure(false, this);

        getDefaultTitle();

        initProducts();
    }

    /**
     * Builds an ordered list: first a thank-you group holding ten app entries, each with title,
     * description, icon and package name, then a coupon item and three timed no-ad items, with a
     * ThanksProduct placed before the last of them. The third constructor argument differs per
     * item (300, 20, 300, 1000, 5).
     */
    private void initProducts() {
        List<Object> products = new ArrayList<>();

        ProductGroup thanksGroup = new ProductGroup(0, R.string.label_thank_you_in, 0);
        products.add(thanksGroup);
        AppProduct appProduct = new AppProduct(R.drawable.ic_action_achievement, R.string.app_name_music_pad, 0);
        appProduct.setTitle(R.string.app_name_music_pad);
        appProduct.setDescription(R.string.app_desc_music_pad);
        appProduct.setIcon(R.drawable.app_electro_drum_pad);
        appProduct.setPackageName("com.lordavia.electrodrumpad");
        thanksGroup.addApp(appProduct);

        appProduct = new AppProduct(R.drawable.ic_action_achievement, R.string.app_name_ringtone_cutter, 0);
        appProduct.setTitle(R.string.app_name_ringtone_cutter);
        appProduct.setDescription(R.string.app_desc_ringtone_cutter);
        appProduct.setIcon(R.drawable.app_ringtone_cutter);
        appProduct.setPackageName("com.lordavia.ringtonemaker");
        thanksGroup.addApp(appProduct);

        appProduct = new AppProduct(R.drawable.ic_action_achievement, R.string.app_name_screen_catcher, 0);
        appProduct.setTitle(R.string.app_name_screen_catcher);
        appProduct.setDescription(R.string.app_desc_screen_catcher);
        appProduct.setIcon(R.drawable.app_screen_catcher);
        appProduct.setPackageName("com.lordavia.screencatcher");
        thanksGroup.addApp(appProduct);

        appProduct = new AppProduct(R.drawable.ic_action_achievement, R.string.app_name_reverse_video_maker, 0);
        appProduct.setTitle(R.string.app_name_reverse_video_maker);
        appProduct.setDescription(R.string.app_desc_reverse_video_maker);
        appProduct.setIcon(R.drawable.app_reverse_video_maker);
        appProduct.setPackageName("com.lordavia.reversevideomaker");
        thanksGroup.addApp(appProduct);

        appProduct = new AppProduct(R.drawable.ic_action_achievement, R.string.app_name_quick_toucher, 0);
        appProduct.setTitle(R.string.app_name_quick_toucher);
        appProduct.setDescription(R.string.app_desc_quick_toucher);
        appProduct.setIcon(R.drawable.app_quick_toucher);
        appProduct.setPackageName("lordavia.com.quicktoucher");
        thanksGroup.addApp(appProduct);

        appProduct = new AppProduct(R.drawable.ic_action_achievement, R.string.app_name_face_warp, 0);
        appProduct.setTitle(R.string.app_name_face_warp);
        appProduct.setDescription(R.string.app_desc_face_warp);
        appProduct.setIcon(R.drawable.app_face_warp);
        appProduct.setPackageName("com.lordavia.facewarp");
        thanksGroup.addApp(appProduct);

        appProduct = new AppProduct(R.drawable.ic_action_achievement, R.string.app_name_maps_ruler, 0);
        appProduct.setTitle(R.string.app_name_maps_ruler);
        appProduct.setDescription(R.string.app_desc_maps_ruler);
        appProduct.setIcon(R.drawable.app_maps_ruler);
        appProduct.setPackageName("com.lordavia.MapRuler");
        thanksGroup.addApp(appProduct);

        appProduct = new AppProduct(R.drawable.ic_action_achievement, R.string.app_name_air_quality_world, 0);
        appProduct.setTitle(R.string.app_name_air_quality_world);
        appProduct.setDescription(R.string.app_desc_air_quality_world);
        appProduct.setIcon(R.drawable.app_air_quality_world);
        appProduct.setPackageName("com.lordavia.airquality");
        thanksGroup.addApp(appProduct);

        appProduct = new AppProduct(R.drawable.ic_action_achievement, R.string.app_name_video_to_mp3, 0);
        appProduct.setTitle(R.string.app_name_video_to_mp3);
        appProduct.setDescription(R.string.app_desc_video_to_mp3);
        appProduct.setIcon(R.drawable.app_video_to_mp3);
        appProduct.setPackageName("com.lordavia.videotomp3converter");
        thanksGroup.addApp(appProduct);

        appProduct = new AppProduct(R.drawable.ic_action_achievement, R.string.app_name_dj_mixer_player, 0);
        appProduct.setTitle(R.string.app_name_dj_mixer_player);
        appProduct.setDescription(R.string.app_desc_dj_mixer_player);
        appProduct.setIcon(R.drawable.app_dj_mixer_player);
        appProduct.setPackageName("com.lordavia.djmixerplayer");
        thanksGroup.addApp(appProduct);

        // Items are appended in display order, so the list ends as coupon, one-day, one-week,
        // thanks, one-month.
        CouponProduct coupon = new CouponProduct(R.drawable.ic_action_achievement, R.string.label_free_coupon, 300);
        products.add(coupon);
        NoAdProduct noAd = new NoAdProduct(R.drawable.ic_action_achievement, R.string.label_no_ad_one_day, 20);
        // Durations are in milliseconds: 24 × 3,600,000 = 86,400,000 ms is one day, and the L
        // suffix makes the product a long.
        noAd.setDuration(24 * 3600000L);
        products.add(noAd);
        noAd = new NoAdProduct(R.drawable.ic_action_achievement, R.string.label_no_ad_one_week, 300);
        // 24 × 7 × 3,600,000 = 604,800,000 ms, one week.
        noAd.setDuration(24 * 7 * 3600000L);
        products.add(noAd);
        noAd = new NoAdProduct(R.drawable.ic_action_achievement, R.string.label_no_ad_one_month, 1000);
        // The month item reuses the noAd variable; it is configured here but appended only after
        // the ThanksProduct below.
        noAd.setDuration(964130816L);
        products.add(new ThanksProduct(0, R.string.label_thank_you_in, 5));
        products.add(noAd);
    }

    private String getDefaultTitle() {
        return getString(R.string.app_name_common);
    }

    /**
     * Compares two fixed literals, so the first literal alone decides the result; with the values
     * shown it is false, and so are the Huawei and pro checks below.
     */
    public static boolean isXiaomiVersion() {
        return "version_google_play_free".equals("version_xiaomi_free");
    }

    public static boolean isHuaweiVersion() {
        return "version_google_play_free".equals("version_huawei_free");
    }

    /**
     * With the literals shown this returns false, so shouldShowAds and the logo choice in
     * AudioToMVActivity take their non-pro paths.
     */
    public static boolean isProVersion() {
        return "version_google_play_free".equals("version_google_play_pro");
    }

    public void enableAds() {
        adEnabled = true;
    }

    public boolean isAdEnabled() {
        return adEnabled;
    }

    public void disableAds() {
        adEnabled = false;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static ExecutorService getThreadPool() {
        return threadPool;
    }

    /**
     * Queues the Runnable on the main looper and returns at once; the calling thread does not wait
     * for it to run.
     */
    public static void postToMainThread(Runnable runnable) {
        mainHandler.post(runnable);
    }


    /**
     * 非专业版且未购买去广告时显示广告
     */
    public static boolean shouldShowAds() {
        // Relies on onCreate having set appContext; called any earlier, context is null.
        Context context = MyApp.getAppContext();
        SharedPreferences settings = context.getSharedPreferences("PRE_DEFAULT", Context.MODE_PRIVATE);
        // A missing key defaults to false, so a fresh install shows ads unless the build is the
        // pro variant. For example, not pro and key false gives !false && !false = true.
        return !MyApp.isProVersion() && !settings.getBoolean("KEY_IS_BUY_REMOVE_AD", false);
    }

}
