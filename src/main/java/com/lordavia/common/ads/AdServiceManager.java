/*
 * Holds two ad service implementations created by reflection and forwards IAdService calls to
 * them. loadServices picks the primary class by the Huawei/Xiaomi flags and always tries the
 * Facebook one; a class that fails to load is logged and its field stays null. initService reaches
 * only the services that loaded, so loadServices must run first.
 */
package com.lordavia.common.ads;

import android.app.Application;

import com.valrinor.musicdj.MyApp;
import com.lordavia.lib.core.AppLog;
import com.lordavia.ad.core.IAdService;

import java.lang.reflect.Constructor;

public class AdServiceManager implements IAdService {
    private IAdService service;
    /**
     * Static, unlike service, so it is shared by every AdServiceManager instance, not just the
     * singleton.
     */
    private static IAdService facebookService;

    private static AdServiceManager instance = null;

    public void loadServices() {
        try {
            Constructor<?> adServiceConstructor = Class.forName(
                    (MyApp.isHuaweiVersion() || MyApp.isXiaomiVersion()) ?
                            "com.lordavia.ad.service.xiaomi.AdService" :
                            "com.lordavia.ad.service.AdService")
                    .getDeclaredConstructor();
            adServiceConstructor.setAccessible(true);
            // On failure service keeps its old value, and while it is null isPrestrain answers
            // false.
            service = (IAdService) adServiceConstructor.newInstance();
        } catch (Exception e) {
            AppLog.warn("AdService", "load InterstitialAdServiceImpl failed!", e);
        }
        try {
            Constructor<?> adServiceConstructor = Class.forName("com.lordavia.ad.service.facebookad.AdService").getDeclaredConstructor();
            adServiceConstructor.setAccessible(true);
            facebookService = (IAdService) adServiceConstructor.newInstance();
        } catch (Exception e) {
            AppLog.warn("AdService", "load InterstitialAdServiceImpl failed!", e);
        }
    }

    public static final synchronized AdServiceManager getInstance() {
        if (instance == null) {
            instance = new AdServiceManager();
        }
        return instance;
    }

    @Override
    public void initService(Application application, String facebookId, Boolean isRateGuideApp) {
        if (service != null)
            service.initService(application, facebookId, isRateGuideApp);
        if (facebookService != null)
            facebookService.initService(application, facebookId, isRateGuideApp);
    }

    @Override
    public boolean isPrestrain() {
        // Only the primary service is asked; the Facebook one never decides this.
        if (service != null)
            return service.isPrestrain();
        return false;
    }
}
