package com.valrinor.musicdj.pro3d;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.valrinor.music.dj3d.R;
import com.valrinor.musicdj.MyApp;
import com.lordavia.ad.core.AdLoader;
import com.lordavia.common.ads.InterstitialAdManager;
import com.lordavia.common.ads.NativeAdManager;

/**
 * Base of the app's screens: shared prefs, the toolbar, the native ad slot and the page-switch
 * interstitial.
 */
public class BaseAdActivity extends AppCompatActivity {
    /**
     * True from onDestroy on, so late callbacks can tell the screen is gone.
     */
    protected boolean destroyed;
    /**
     * True while a rating dialog is up.
     */
    protected boolean ratingDialogShowing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each screen that opens counts as a page switch for the interstitial.
        InterstitialAdManager.getInstance().showPageSwitchAd(this);
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        super.onDestroy();
    }

    /**
     * The PRE_DEFAULT file the rest of the app reads its flags from.
     */
    protected SharedPreferences getPrefs() {
        return getSharedPreferences("PRE_DEFAULT", MODE_PRIVATE);
    }

    /**
     * Makes the layout's R.id.toolbar the action bar, with an up arrow that closes the screen.
     */
    protected void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Puts a native ad into the layout's R.id.ad container while ads are shown. The ad may come
     * back at once or later through the listener; both paths add it the same way.
     */
    protected void setupAdView() {
        final ViewGroup adContainer = findViewById(R.id.ad);
        if (adContainer == null || !MyApp.shouldShowAds()) {
            return;
        }
        View adView = NativeAdManager.getInstance().getAdView(NativeAdManager.primaryAd, new AdLoader.NativeAdListener() {
            @Override
            public boolean onLoadAdView(View view) {
                // An ad that arrives after the screen is gone is refused.
                if (destroyed) {
                    return false;
                }
                showAdView(adContainer, view);
                return true;
            }

            @Override
            public void onLoadFailed() {
            }
        });
        if (adView != null) {
            showAdView(adContainer, adView);
        }
    }

    private void showAdView(ViewGroup adContainer, View adView) {
        adContainer.removeAllViews();
        adContainer.addView(adView);
        adContainer.setVisibility(View.VISIBLE);
    }
}
