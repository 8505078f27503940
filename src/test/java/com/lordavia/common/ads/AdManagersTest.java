/*
 * Tests the native, interstitial and splash ad managers with their service fields replaced by
 * reflection. FakeLoader takes NativeAdManager's service when constructed, and
 * countingInterstitials gives a fresh InterstitialAdManager a proxy that counts shown ads. A proxy
 * ad service reports a preloaded ad. The managers are singletons, so tearDown clears every
 * replaced field and the interstitial instance after each test; ExitDialogTest and
 * AdProgressDialogTest use FakeLoader and removeLoader the same way. The no-ad period and the
 * remove-ad purchase live in the PRE_DEFAULT preferences, which the tests write directly.
 */
package com.lordavia.common.ads;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.FrameLayout;

import com.lordavia.ad.core.*;
import com.lordavia.ad.core.model.AdSlot;
import com.valrinor.musicdj.pro3d.SettingActivity;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;

@RunWith(RobolectricTestRunner.class)
public class AdManagersTest {
    /**
     * Counts of the showAd and showLoadedAd calls made on the proxy interstitial service.
     */
    private int shown, shownPreloaded;

    /** In place of the absent native-ad services: answers with its view, keeps the listener. */
    public static class FakeLoader implements AdLoader {
        private final View ad;
        /**
         * Public so a test can deliver an ad later through the listener the manager passed in.
         */
        public NativeAdListener listener;

        public FakeLoader(View ad) {
            this.ad = ad;
            // Constructing a loader installs it in the singleton; removeLoader undoes that.
            ReflectionHelpers.setField(NativeAdManager.getInstance(), "facebookService", this);
        }

        public void addInitAd(AdSlot adSlot) {
        }

        public View getAdView(AdSlot adSlot, NativeAdListener nativeAdListener) {
            listener = nativeAdListener;
            return ad;
        }
    }

    public static void removeLoader() {
        ReflectionHelpers.setField(NativeAdManager.getInstance(), "facebookService", null);
    }

    /** A fresh interstitial manager over this test's app, with a service that counts its ads. */
    private InterstitialAdManager countingInterstitials() {
        // Clearing the static instance makes getInstance build a new manager, which then receives
        // the proxy.
        ReflectionHelpers.setStaticField(InterstitialAdManager.class, "instance", null);
        ReflectionHelpers.setField(InterstitialAdManager.getInstance(), "service", Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {InterstitialAdController.class},
                (proxy, method, args) -> method.getName().equals("showAd") ? shown++
                        : method.getName().equals("showLoadedAd") ? shownPreloaded++ : null));
        return InterstitialAdManager.getInstance();
    }

    /** Starts a no-ad period ending ms from now (already over when negative). */
    private static void noAdUntil(long ms) {
        RuntimeEnvironment.getApplication().getSharedPreferences("PRE_DEFAULT", 0).edit()
                .putLong("KEY_NO_AD_EXPIRE", System.currentTimeMillis() + ms).commit();
    }

    @After
    public void tearDown() {
        removeLoader();
        ReflectionHelpers.setStaticField(InterstitialAdManager.class, "instance", null);
        ReflectionHelpers.setField(AdServiceManager.getInstance(), "service", null);
    }

    @Test
    public void withNoAdServiceEveryManagerRunsAndLogs() {
        // With no service found, each manager still runs and only logs under its tag.
        assertEquals(2, ShadowLog.getLogsForTag("AdService").size());
        assertEquals(1, ShadowLog.getLogsForTag("InterstitialAd").size());
        assertEquals(2, ShadowLog.getLogsForTag("AcmeNativeAd").size());
        assertNull(NativeAdManager.getInstance().getAdView(NativeAdManager.primaryAd, null));
        String[] failure = {null};
        SplashAdManager.getInstance().showSplashAd(new FrameLayout(RuntimeEnvironment.getApplication()),
                m -> failure[0] = m);
        // The splash manager reports its failure through the callback.
        assertEquals("no splash ad service", failure[0]);
    }

    @Test
    public void noAdsAfterRemovalOrDuringNoAdPeriodButNativePrimary() {
        View ad = new View(RuntimeEnvironment.getApplication());
        new FakeLoader(ad);
        NativeAdManager natives = NativeAdManager.getInstance();
        InterstitialAdManager interstitials = countingInterstitials();
        noAdUntil(60000);
        // During the no-ad period the big native ad is withheld, but the primary one is still
        // served and no interstitial is shown.
        assertNull(natives.getAdView(NativeAdManager.bigAd, null));
        assertSame(ad, natives.getAdView(NativeAdManager.primaryAd, null));
        interstitials.showAd2(null);
        assertEquals(0, shown);
        // An expiry 1 ms in the past ends the period.
        noAdUntil(-1);
        assertSame(ad, natives.getAdView(NativeAdManager.bigAd, null));
        interstitials.showAd2(null);
        assertEquals(1, shown);
        RuntimeEnvironment.getApplication().getSharedPreferences("PRE_DEFAULT", 0).edit()
                .putBoolean("KEY_IS_BUY_REMOVE_AD", true).commit();
        // After the remove-ad purchase even the primary native ad is withheld, and interstitials
        // stay at one.
        assertNull(natives.getAdView(NativeAdManager.primaryAd, null));
        interstitials.showAd2(null);
        assertEquals(1, shown);
    }

    @Test
    public void everyTwelfthScreenShowsAnInterstitial() {
        countingInterstitials();
        for (int screen = 1; screen <= 24; screen++) {
            Robolectric.buildActivity(SettingActivity.class).create();
            // Each created screen counts once, and every twelfth shows an interstitial: after
            // screen 11 shown is 0, after 12 it is 1, after 24 it is 2.
            assertEquals("after screen " + screen, screen / 12, shown);
        }
        // With an ad service that has one preloaded, that ad is the one shown.
        ReflectionHelpers.setField(AdServiceManager.getInstance(), "service", Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {IAdService.class},
                (proxy, method, args) -> method.getName().equals("isPrestrain")));
        for (int screen = 1; screen <= 12; screen++) {
            Robolectric.buildActivity(SettingActivity.class).create();
        }
        // The next twelfth screen uses the preloaded ad: showAd stays at 2 and showLoadedAd is
        // called once.
        assertEquals(2, shown);
        assertEquals(1, shownPreloaded);
    }
}
