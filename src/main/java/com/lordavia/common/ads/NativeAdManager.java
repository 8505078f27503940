/*
 * Routes native ad requests to one of two AdLoader implementations created by reflection and
 * defines the shared static ad slots. init loads the primary loader (the Xiaomi one for
 * Huawei/Xiaomi builds), then the Facebook loader, then builds and preloads the slots through
 * addInitAd. getAdView checks the remove-ad purchase and no-ad period in "PRE_DEFAULT" before
 * asking the loader that matches the slot type. init must run before getAdView, which reads
 * context.
 */
package com.lordavia.common.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import com.valrinor.music.dj3d.R;
import com.valrinor.musicdj.MyApp;
import com.lordavia.ad.core.AdLoader;
import com.lordavia.ad.core.model.AdSlot;

import java.lang.reflect.Constructor;

/**
 * 原生广告
 */
public class NativeAdManager implements AdLoader {
    /**
     * 开屏原生广告
     */
    public static AdSlot splashAd;
    /**
     * 大图原生广告
     */
    public static AdSlot bigAd;
    /**
     * 小图原生广告
     */
    public static AdSlot smallAd;
    /**
     * 免广告期内仍会显示的原生广告
     */
    public static AdSlot primaryAd;
    /**
     * 小图原生广告
     */
    public static AdSlot secondaryAd;
    /**
     * 退出对话框使用的原生广告
     */
    public static AdSlot tertiaryAd;
    /**
     * 加载时显示的原生广告
     */
    public static AdSlot loadingAd;

    /**
     * Set by init; getAdView reads preferences through it.
     */
    private Context context;

    /**
     * facebookService serves the two Facebook slot types and service every other type; either
     * stays null if its class fails to load.
     */
    private AdLoader service, facebookService;
    private static NativeAdManager instance = null;

    private NativeAdManager() {
    }

    /**
     * 初始化
     */
    public void init(boolean isRateGuideApp, Context context) {
        this.context = context;
        try {
            Constructor<?> adServiceConstructor = Class.forName((MyApp.isHuaweiVersion() || MyApp.isXiaomiVersion()) ?
                    "com.lordavia.ad.service.xiaomi.NativeAdService" :
                    "com.lordavia.ad.service.NativeAdService")
                    .getDeclaredConstructor(Boolean.class, Context.class);
            adServiceConstructor.setAccessible(true);
            service = (AdLoader) adServiceConstructor.newInstance(isRateGuideApp, context);
        } catch (Exception e) {
            Log.w("AcmeNativeAd", "load NativeAdService failed!", e);
        }
        // The two literals differ, so this block runs in every build.
        if (!"version_google_play_free".equals("version_xiaomi_free")) {
            try {
                Constructor<?> adServiceConstructor = Class.forName("com.lordavia.ad.service.facebookad.NativeAdService").getDeclaredConstructor(Boolean.class, Context.class);
                adServiceConstructor.setAccessible(true);
                facebookService = (AdLoader) adServiceConstructor.newInstance(isRateGuideApp, context);
            } catch (Exception e) {
                Log.w("AcmeNativeAd", "load FacebookNativeAdService failed!", e);
            }
        }
        // Slots are built after both loaders are set, so each addInitAd call can reach its loader.
        initAdSlots(context);
    }

    public static final synchronized NativeAdManager getInstance() {
        if (instance == null) {
            instance = new NativeAdManager();
        }
        return instance;
    }

    /***
     * 预加载广告
     * @param adSlot 广告数据封装类
     */
    @Override
    public void addInitAd(AdSlot adSlot) {
        // Same routing as getAdView: TYPE_FACEBOOK_ALL and TYPE_FACEBOOK_SMALL go to
        // facebookService, every other type to service; a missing loader means the slot is
        // skipped.
        if (adSlot.getType() == AdSlot.AdType.TYPE_FACEBOOK_ALL || adSlot.getType() == AdSlot.AdType.TYPE_FACEBOOK_SMALL) {
            if (facebookService != null)
                facebookService.addInitAd(adSlot);
        } else {
            if (service != null)
                service.addInitAd(adSlot);
        }
    }

    /**
     * 获取广告View
     *
     * @param adSlot 广告数据包装类
     * @return 广告View
     */
    @Override
    public View getAdView(AdSlot adSlot, NativeAdListener nativeAdListener) {
        // Stays null when adSlot is null, a remove-ad purchase is stored, the no-ad period
        // applies, the matching loader is missing, or the loader returns no view.
        View adView = null;
        if (adSlot != null) {
            SharedPreferences prefs = context.getSharedPreferences("PRE_DEFAULT", Context.MODE_PRIVATE);
            boolean isRemoveAd = prefs.getBoolean("KEY_IS_BUY_REMOVE_AD", false);
            if (!isRemoveAd) {
                long noAdExpireTime = prefs.getLong("KEY_NO_AD_EXPIRE", -1);
                // primaryAd bypasses the no-ad period, though a purchase still blocks it; an
                // expiry of -1 means no period, otherwise ads return once the current time reaches
                // it.
                if (primaryAd == adSlot || noAdExpireTime == -1 || System.currentTimeMillis() >= noAdExpireTime) {
                    if (adSlot.getType() == AdSlot.AdType.TYPE_FACEBOOK_ALL
                            || adSlot.getType() == AdSlot.AdType.TYPE_FACEBOOK_SMALL) {
                        if (facebookService != null)
                            adView = facebookService.getAdView(adSlot, nativeAdListener);
                    } else {
                        if (service != null)
                            adView = service.getAdView(adSlot, nativeAdListener);
                    }
                }
            }
        }
        return adView;
    }

    /**
     * Reassigns the static slots on every call, registering each new slot once through addInitAd.
     */
    private void initAdSlots(Context context) {
        int secondaryAdHeight = 280;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int parentHeightPx = (int) ((dm.heightPixels - (2 * context.getResources().getDimensionPixelSize(R.dimen.splash_ad_margin_top)) - 2) / dm.density + 0.5);
        if (parentHeightPx < 250) {
        }
        int primaryAdWidth;
        if (!MyApp.isXiaomiVersion() && !MyApp.isHuaweiVersion()) {
            primaryAdWidth = (int) (dm.widthPixels / dm.density + 0.5);
        } else {
            primaryAdWidth = dm.widthPixels;
        }
        // 华为、小米版使用小米广告
        if (MyApp.isXiaomiVersion() || MyApp.isHuaweiVersion()) {
            // In Huawei/Xiaomi builds one small slot serves secondaryAd and tertiaryAd, and
            // primaryAd and splashAd are not assigned; while primaryAd is null, the primaryAd
            // check in getAdView never matches a non-null slot.
            smallAd = new AdSlot("", AdSlot.AdType.TYPE_XIAOMI_SMALL_PIC);//小米原生广告
            smallAd.setResourceId(R.layout.list_xiaomi_ad_small_view);
            addInitAd(smallAd);
            secondaryAd = tertiaryAd = smallAd;
            bigAd = new AdSlot("XIAOMI_AD_ID_BIG", AdSlot.AdType.TYPE_XIAOMI_BIG_PIC);//小米大幅原生广告
            bigAd.setResourceId(R.layout.list_xiaomi_ad_big_view);
            addInitAd(bigAd);
            loadingAd = new AdSlot("XIAOMI_AD_ID_LOADING", AdSlot.AdType.TYPE_XIAOMI_BIG_PIC);//小米加载时广告
            loadingAd.setResourceId(R.layout.loading_xiaomi_ad_view);
            addInitAd(loadingAd);
        } else {
            int bigAdWidth = (int) ((dm.heightPixels - 2 * context.getResources().getDimensionPixelSize(R.dimen.video_item_padding) - 5) / dm.density + 0.5);
            // Other builds give each of the seven slots its own placement and layout, each handed
            // to its loader in this order.
            smallAd = new AdSlot("FACEBOOK_PLACEMENT_ID_SMALL", AdSlot.AdType.TYPE_FACEBOOK_SMALL);//原生小图广告
            smallAd.setResourceId(R.layout.list_facebook_ad_small_view);
            addInitAd(smallAd);
            bigAd = new AdSlot("FACEBOOK_PLACEMENT_ID_BIG", AdSlot.AdType.TYPE_FACEBOOK_ALL);//原生大图广告
            bigAd.setResourceId(R.layout.list_facebook_ad_big_view);
            addInitAd(bigAd);
            loadingAd = new AdSlot("FACEBOOK_PLACEMENT_ID_LOADING", AdSlot.AdType.TYPE_FACEBOOK_ALL);//加载时广告
            loadingAd.setResourceId(R.layout.loading_facebook_ad_view);
            addInitAd(loadingAd);
            primaryAd = new AdSlot("FACEBOOK_PLACEMENT_ID_PRIMARY", AdSlot.AdType.TYPE_FACEBOOK_SMALL);//原生小图广告
            primaryAd.setResourceId(R.layout.list_facebook_ad_small_view);
            addInitAd(primaryAd);
            tertiaryAd = new AdSlot("FACEBOOK_PLACEMENT_ID_TERTIARY", AdSlot.AdType.TYPE_FACEBOOK_SMALL);//原生小图广告
            tertiaryAd.setResourceId(R.layout.list_facebook_ad_small_view);
            addInitAd(tertiaryAd);
            secondaryAd = new AdSlot("FACEBOOK_PLACEMENT_ID_SECONDARY", AdSlot.AdType.TYPE_FACEBOOK_SMALL);//原生小图广告
            secondaryAd.setResourceId(R.layout.list_facebook_ad_small_view);
            addInitAd(secondaryAd);
            splashAd = new AdSlot("FACEBOOK_PLACEMENT_ID_SPLASH", AdSlot.AdType.TYPE_FACEBOOK_ALL);//开屏原生广告
            splashAd.setResourceId(R.layout.native_splash_facebook_ad);
            addInitAd(splashAd);
        }
    }
}
