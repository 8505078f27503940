/*
 * Opens the app with a splash screen that shows an ad and then moves on to MainActivity. onCreate
 * requests the ad and runs initInBackground on a pool thread. The ad is a native ad view, or a
 * banner when either of the two MyApp variant checks is true. Both paths end in scheduleNextStep,
 * which acts only after init has finished. SplashHandler holds the timers: MSG_REAL_START is the
 * ad timeout, MSG_SKIP leaves for MainActivity, and MSG_COUNT_DOWN updates the on-screen
 * countdown. The ad callbacks, the pool task and the handler share adLoadFailed, initFinished and
 * adShowTime.
 */
package com.valrinor.musicdj.pro3d;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrinor.music.dj3d.R;
import com.valrinor.musicdj.MyApp;
import com.lordavia.ad.core.AdFailureNotifier;
import com.lordavia.ad.core.AdLoader;
import com.lordavia.lib.core.AppLog;
import com.lordavia.ad.core.MediaView;
import com.lordavia.common.ads.NativeAdManager;
import com.lordavia.common.ads.SplashAdManager;

import java.lang.ref.WeakReference;
import java.util.Locale;

public class SplashActivity extends BaseAdActivity {
    /**
     * Holds this activity only weakly, so a delayed message cannot keep a finished splash alive.
     */
    private SplashHandler handler;
    /**
     * Set in onDestroy; guards the native ad callbacks, skipToMain and every handler message from
     * acting on a closed screen.
     */
    private boolean isDestroyed = false;

    private TextView mCountDownTv;
    private View mSkipTv;
    private View loading;
    // Set on the main thread and read by the pool task's scheduleNextStep() (and the
    // reverse), so the three are volatile.
    private volatile long adShowTime = 0;
    private boolean skipped = false;
    private volatile boolean adLoadFailed = false;
    private volatile boolean initFinished = false;
    private ProgressBar progressbar;
    private ViewGroup adContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkCN();
        setContentView(R.layout.activity_splash);

        // For the two variant builds, stores KEY_IS_COMMENTED as true on the first launch; the
        // getBoolean check skips the write once it is set, and apply() writes to disk
        // asynchronously.
        if (! getPrefs().getBoolean("KEY_IS_COMMENTED", false) && (MyApp.isXiaomiVersion() || MyApp.isHuaweiVersion())) {
            SharedPreferences.Editor e = getPrefs().edit();
            e.putBoolean("KEY_IS_COMMENTED", true);
            e.apply();
        }
        TextView tvAppName = findViewById(R.id.app_name);
        ImageView ivIcon = findViewById(R.id.icon);
        if (MyApp.isProVersion()) {
            ivIcon.setImageResource(R.drawable.ic_launcher);
        } else {
            ivIcon.setImageResource(R.drawable.ic_launcher);
        }

        progressbar = findViewById(R.id.progressbar);
        // Created before showAd() and the pool task, both of which can post messages through it.
        handler = new SplashHandler(this);
        loading = findViewById(R.id.loading_ll);

        mSkipTv = findViewById(R.id.tv_skip);
        mCountDownTv = findViewById(R.id.tv_count_time);
        mSkipTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                skipToMain();
            }
        });
        // The ad request goes out before init starts so both run together; an ad failure that
        // arrives before init is done is acted on when the pool task calls scheduleNextStep.
        showAd();
        // Runs off the main thread. initFinished must be set before scheduleNextStep(), which
        // acts only when it is true.
        MyApp.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                // The variant builds skip initInBackground and only mark init as done.
                if (!MyApp.isXiaomiVersion() && !MyApp.isHuaweiVersion()) {
                    initInBackground();
                }
                initFinished = true;
                scheduleNextStep();
            }
        });
    }

    public void checkCN(){
        Log.d("checkchina","log0");
        Locale cnLocale = new Locale("", "CN", "");
        if (cnLocale.equals(Locale.SIMPLIFIED_CHINESE)){
            Log.d("checkchina","log1");
            finish();
        }

    }

    /**
     * Empty hook that runs on a pool thread for builds outside the two variants, so an override
     * must not touch views directly.
     */
    protected void initInBackground() {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Swallows a first back press so the splash cannot be left by it; key repeats, with a
        // count above 0, still reach the default handling.
        if (keyCode==KeyEvent.KEYCODE_BACK &&  event.getRepeatCount()==0 ){
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isDestroyed = true;
    }

    /**
     * Builds where neither variant check is true get a native ad view; the others get the banner
     * splash ad.
     */
    private void showAd() {
        if (! MyApp.isXiaomiVersion() && ! MyApp.isHuaweiVersion()) {
            showNativeAd();
        } else {
            showBannerAd();
        }
    }

    /**
     * Decides the next step once init is done. If the ad failed, the app skips after 500 ms.
     * Otherwise, unless an ad view is already up with its own 6 s timeout, it waits 500 ms (pro)
     * or 3000 ms, and then MSG_REAL_START marks the ad as failed and calls back here. Example:
     * non-pro, ad never loads, so 3000 + 500 = 3.5 s before MainActivity.
     */
    private void scheduleNextStep() {
        // The two checks exclude each other through adLoadFailed, so one call posts at most one
        // message.
        if (adLoadFailed && initFinished) {
            handler.sendEmptyMessageDelayed(MSG_SKIP, 500);
        }
        if (initFinished && !adLoadFailed && adShowTime == 0) {
            AppLog.log("app已加载好，广告还没加载完成");
            handler.sendEmptyMessageDelayed(MSG_REAL_START, MyApp.isProVersion()? 500 : 3000);
        }
    }

    /**
     * skipped makes a second call, such as the skip button plus a queued MSG_SKIP, a no-op, so
     * MainActivity starts only once.
     */
    private void skipToMain() {
        if (skipped || isDestroyed) {
            return;
        }
        skipped = true;
        finish();
        Intent intent = new Intent(this, MainActivity.class);
        AppLog.log("skip start MainActivity");
        startActivity(intent);
    }

    /**
     * Message codes for SplashHandler: the ad timeout, the move to MainActivity, and the
     * once-a-second countdown tick.
     */
    private static final int MSG_REAL_START = 1;
    private static final int MSG_SKIP = 2;
    private static final int MSG_COUNT_DOWN= 3;

    private void showNativeAd() {
        // getAdView can hand back a view at once (non-null); otherwise the listener reports a
        // later load or failure.
        View adView = NativeAdManager.getInstance().getAdView(NativeAdManager.splashAd, new AdLoader.NativeAdListener() {
            @Override
            public boolean onLoadAdView(View adView) {
                // Returns true only when the view was put on screen, so a destroyed splash reports
                // that it did not use the view.
                boolean ret = false;
                AppLog.log("showNativeAd onLoadAdView");
                if (!isDestroyed) {
                    showAdView(adView);
                    attachMediaListener(adView);
                    ret = true;
                }
                return ret;
            }

            @Override
            public void onLoadFailed() {
                AppLog.log("showNativeAd onLoadFaildAdView");
                if (!isDestroyed) {
                    // Marks the ad as failed; scheduleNextStep then posts MSG_SKIP if init is
                    // done, or the pool task does so when it finishes.
                    adLoadFailed = true;
                    scheduleNextStep();
                }
            }
        });
        if (adView != null) {
            showAdView(adView);
            attachMediaListener(adView);
        }
    }

    private void attachMediaListener(View adViewItem) {
        // Only a MediaView gets play callbacks; other ad views stay on the timer flow.
        if (adViewItem instanceof MediaView) {
            ((MediaView)adViewItem).setLordaviaMediaViewListener(new MediaView.MediaViewListener() {
                @Override
                public void onPlayStart() {
                    // Once the video starts, every pending timeout, skip and countdown message is
                    // dropped, so the splash stays until the now-visible skip button is tapped.
                    mSkipTv.setVisibility(View.VISIBLE);
                    mCountDownTv.setVisibility(View.GONE);
                    handler.removeMessages(MSG_COUNT_DOWN);
                    handler.removeMessages(MSG_REAL_START);
                    handler.removeMessages(MSG_SKIP);
                }

                @Override
                public void onPlayPause() {

                }

                @Override
                public void onPlayComplete() {

                }
            });
        }
    }

    private void showAdView(View adView) {
        // Replaces any earlier ad in the placeholder and restarts the timeout, removing the 500 or
        // 3000 ms wait and posting 6000 ms. Example: non-pro, init done at 0 s, ad shown at 1 s,
        // so the timeout moves from 3 s to 7 s and MainActivity opens at 7.5 s.
        RelativeLayout adParent = findViewById(R.id.fl_adplaceholder);
        findViewById(R.id.ll_ad).setVisibility(View.VISIBLE);
        adParent.removeAllViews();
        adParent.addView(adView);
        handler.removeMessages(MSG_REAL_START);
        handler.sendEmptyMessageDelayed(MSG_REAL_START, 5000 + 1000);
        // A non-zero adShowTime stops later scheduleNextStep calls from posting a shorter timeout,
        // and it is the start point of the countdown.
        adShowTime = System.currentTimeMillis();
        handler.sendEmptyMessageDelayed(MSG_COUNT_DOWN, 1000);
        mCountDownTv.setVisibility(View.VISIBLE);
        // Starts at 6 to match the 6 s timeout; the first tick, 1 s later, shows 5.
        mCountDownTv.setText(getString(R.string.skip_time, 5L+1));
        progressbar.setVisibility(View.GONE);// ad成功加载后,删除进度条
    }

    private void showBannerAd() {
        // The banner path never sets adShowTime, so a banner that does show still follows the
        // timed path in scheduleNextStep; only onAdFailed marks failure early.
        adContainer = findViewById(R.id.ll_ad);
        SplashAdManager.getInstance().showSplashAd(adContainer, new AdFailureNotifier.AdFailureListener() {
            @Override
            public void onAdFailed(String s) {
                AppLog.logError("onAdFailed :" + s);
                adLoadFailed = true;
                scheduleNextStep();
            }
        });
    }

    private static class SplashHandler extends Handler {
        private WeakReference<SplashActivity> activityRef;

        public SplashHandler(SplashActivity activity) {
            this.activityRef = new WeakReference<SplashActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SplashActivity activity = activityRef.get();
            if (activity == null || activity.isDestroyed) {
                return;
            }
            if (msg.what == MSG_REAL_START) {
                // MSG_REAL_START acts as the ad timeout. Flagging failure makes
                // scheduleNextStep() schedule MSG_SKIP.
                activity.adLoadFailed = true;
                activity.scheduleNextStep();
            } else if (msg.what == MSG_SKIP) {
                activity.skipToMain();
            } else if (msg.what == MSG_COUNT_DOWN) {
                // Seconds left of the 6 s window, from whole elapsed seconds: 2.4 s after the ad
                // showed gives 6 - 2 = 4; from 6 s on the result is 0 or less and the skip button
                // replaces the countdown.
                long countDown = (5+1 - ((System.currentTimeMillis() - activity.adShowTime) / 1000));
                if (countDown >= 1) {
                    activity.mCountDownTv.setText(activity.getString(R.string.skip_time, countDown));
                } else {
                    activity.mCountDownTv.setVisibility(View.GONE);
                    activity.mSkipTv.setVisibility(View.VISIBLE);
                }
                // The tick reposts itself every second until the splash is destroyed or a video ad
                // starts playing.
                activity.handler.sendEmptyMessageDelayed(MSG_COUNT_DOWN, 1000);
            }
        }
    }
}
