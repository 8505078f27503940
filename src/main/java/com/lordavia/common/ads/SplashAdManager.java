/*
 * Shows a splash ad through a service loaded by reflection only in Huawei/Xiaomi builds. In other
 * builds, or when loading fails, showSplashAd reports failure straight to the listener instead of
 * showing anything.
 */
package com.lordavia.common.ads;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import com.valrinor.musicdj.MyApp;
import com.lordavia.ad.core.AdFailureNotifier;

import java.lang.reflect.Constructor;

/**
 * 开屏广告
 */
public class SplashAdManager implements AdFailureNotifier {

    private Context context;

    private AdFailureNotifier service;

    private static SplashAdManager instance = null;

    private SplashAdManager() {
    }

    /**
     * 初始化
     */
    public void init(Context context, String id) {
        try {
            this.context = context;
            // No service is created outside these builds, so service stays null there.
            if (MyApp.isHuaweiVersion() || MyApp.isXiaomiVersion()) {
                Constructor<?> adServiceConstructor = Class.forName("com.lordavia.ad.service.xiaomi.SplashAdService")
                        .getDeclaredConstructor(Context.class, String.class);
                adServiceConstructor.setAccessible(true);
                service = (AdFailureNotifier) adServiceConstructor.newInstance(context, id);
            }
        } catch (Exception e) {
            Log.w("InterstitialAd", "load InterstitialAdServiceImpl failed!", e);
        }

    }

    public static final synchronized SplashAdManager getInstance() {
        if (instance == null) {
            instance = new SplashAdManager();
        }
        return instance;
    }

    /**
     * 动态加载开屏广告
     *
     * @param adContainer       广告父布局
     * @param splashADListener  广告加载监听器
     */
    @Override
    public void showSplashAd(ViewGroup adContainer, AdFailureListener splashADListener) {
        // With no service, a non-null listener gets onAdFailed at once with a fixed message; a
        // null listener means the call does nothing.
        if (service == null) {
            if (splashADListener != null) {
                splashADListener.onAdFailed("no splash ad service");
            }
        } else {
            service.showSplashAd(adContainer, splashADListener);
        }
    }
}
