/*
 * Wraps an interstitial ad service loaded by reflection, chosen by the Huawei/Xiaomi flags, and
 * gates its display on the "PRE_DEFAULT" preferences. An ad is shown only when no remove-ad
 * purchase is stored and any stored no-ad expiry time has passed. Calls are dispatched by service
 * type: an ActivityInterstitialAdService gets the Activity, anything else is cast to
 * InterstitialAdController. init must run first; until then the calls do nothing.
 */
package com.lordavia.common.ads;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.valrinor.musicdj.MyApp;
import com.valrinor.musicdj.pro3d.BaseAdActivity;
import com.lordavia.ad.core.ActivityInterstitialAdService;
import com.lordavia.ad.core.IInterstitialAdService;
import com.lordavia.ad.core.InterstitialAdController;

import java.lang.reflect.Constructor;

public class InterstitialAdManager implements IInterstitialAdService {
    private IInterstitialAdService service;
    private static InterstitialAdManager instance = null;
    private Context context;
    private SharedPreferences prefs;
    /**
     * Page switches per ad; a negative value turns page-switch ads off, and 0 or 1 shows one on
     * every switch.
     */
    public static int pageSwitchInterval = 12;

    private InterstitialAdManager() {
        // Preferences come from the application context, so getInstance needs MyApp's context to
        // be ready.
        prefs = MyApp.getAppContext().getSharedPreferences("PRE_DEFAULT", Context.MODE_PRIVATE);
    }

    public void init(Context context, String adId) {
        try {
            this.context = context;
            Constructor<?> adServiceConstructor = Class.forName(
                    (MyApp.isHuaweiVersion() || MyApp.isXiaomiVersion()) ?
                            "com.lordavia.ad.service.xiaomi.InterstitialAdService" :
                            "com.lordavia.ad.service.InterstitialAdService")
                    .getDeclaredConstructor(Context.class, String.class);
            adServiceConstructor.setAccessible(true);
            // On failure service stays null and every ad call becomes a no-op.
            service = (IInterstitialAdService) adServiceConstructor.newInstance(context, adId);
        } catch (Exception e) {
            Log.w("InterstitialAd", "load InterstitialAdServiceImpl failed!", e);
        }
    }

    public static final synchronized InterstitialAdManager getInstance() {
        if (instance == null) {
            instance = new InterstitialAdManager();
        }
        return instance;
    }

    @Override
    public void initInterstitialAd() {
        if (service != null)
            service.initInterstitialAd();
    }

    public void pauseAd(Activity activity) {
        if (service instanceof ActivityInterstitialAdService)
            ((ActivityInterstitialAdService) service).pauseAd(activity);
    }

    public void showAd2(Activity activity) {
        if (!prefs.getBoolean("KEY_IS_BUY_REMOVE_AD", false)) {
            // -1 means no expiry is stored; otherwise ads stay off until the current time reaches
            // that timestamp.
            long noAdExpireTime = prefs.getLong("KEY_NO_AD_EXPIRE", -1);
            if ((noAdExpireTime == -1 || System.currentTimeMillis() >= noAdExpireTime) && service != null)
                if (service instanceof ActivityInterstitialAdService)
                    ((ActivityInterstitialAdService) service).showAd(activity);
                else
                    ((InterstitialAdController) service).showAd();
        }
    }

    private void showLoadedAd2(Activity activity) {
        if (!prefs.getBoolean("KEY_IS_BUY_REMOVE_AD", false)) {
            long noAdExpireTime = prefs.getLong("KEY_NO_AD_EXPIRE", -1);
            if ((noAdExpireTime == -1 || System.currentTimeMillis() >= noAdExpireTime) && service != null)
                if (service instanceof ActivityInterstitialAdService) {
                    // The Activity path needs a non-null activity; the controller path does not
                    // use it.
                    if (activity != null)
                        ((ActivityInterstitialAdService) service).showLoadedAd(activity);
                } else
                    ((InterstitialAdController) service).showLoadedAd();
        }
    }

    public void addAdListener(Activity activity, IInterstitialAdService.AdListener listener) {
        if (service != null)
            if (service instanceof ActivityInterstitialAdService)
                ((ActivityInterstitialAdService) service).addAdListener(activity, listener);
            else
                ((InterstitialAdController) service).registerInterstitialAdListener(listener);
    }

    /**
     * For the Activity-bound service the listener argument is not passed on; removal is by
     * activity alone.
     */
    public void removeAdListener(Activity activity, IInterstitialAdService.AdListener listener) {
        if (service != null)
            if (service instanceof ActivityInterstitialAdService)
                ((ActivityInterstitialAdService) service).removeAdListener(activity);
            else
                ((InterstitialAdController) service).removeInterstitialAdListener(listener);
    }

    /**
     * 在页面切换的时候尝试显示广告
     */
    public void showPageSwitchAd(BaseAdActivity activity) {
        // Page-switch ads are never shown in Huawei/Xiaomi builds.
        if (!MyApp.isXiaomiVersion() && !MyApp.isHuaweiVersion() && pageSwitchInterval >= 0) {
            // The stored count starts at 1 and rises per switch. With the interval at 12, switches
            // 1 to 11 store 2 to 12; switch 12 reads 12, shows an ad and resets to 1, so one ad
            // appears every 12 switches.
            int switchCount = prefs.getInt("KEY_SHOW_PAGE_SWITCH_AD", 1);
            SharedPreferences.Editor editor = prefs.edit();
            if (switchCount >= pageSwitchInterval) {
                // When the service preloads, the already loaded ad is shown; otherwise showAd2
                // loads and shows one.
                if (AdServiceManager.getInstance().isPrestrain())
                    showLoadedAd2(activity);
                else
                    showAd2(activity);
                editor.putInt("KEY_SHOW_PAGE_SWITCH_AD", 1);
            } else {
                editor.putInt("KEY_SHOW_PAGE_SWITCH_AD", ++switchCount);
            }
            // The counter is saved whether or not an ad was actually shown; apply writes to memory
            // at once and to disk in the background.
            editor.apply();
        }
    }
}
