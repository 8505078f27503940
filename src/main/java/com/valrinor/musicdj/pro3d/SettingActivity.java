/*
 * Inflates the settings layout and sets the toolbar title. Taps on its three rows go through one
 * click handler that branches on the view id.
 */
package com.valrinor.musicdj.pro3d;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.valrinor.music.dj3d.R;
import com.lordavia.common.util.MarketUtils;

/**
 * Settings screen opened from the mixer: the saved videos, rating the app and the developer's
 * other apps.
 */
public class SettingActivity extends BaseAdActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // This must run after setContentView, since setupToolbar looks up R.id.toolbar in this
        // layout. It also installs the action bar that the next line uses.
        setupToolbar();
        getSupportActionBar().setTitle(R.string.pro3d_setting_title);
        findViewById(R.id.tvMyVideos).setOnClickListener(this);
        findViewById(R.id.tvRateApp).setOnClickListener(this);
        findViewById(R.id.tvMoreApps).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Any other view id falls through and does nothing.
        if (view.getId() == R.id.tvMyVideos) {
            startActivity(new Intent(this, VideoListActivity.class));
        } else if (view.getId() == R.id.tvRateApp) {
            MarketUtils.rateApp(this);
        } else if (view.getId() == R.id.tvMoreApps) {
            MarketUtils.openDeveloperPage(this);
        }
    }
}
