/*
 * A dialog with an optional message line and a native ad area beneath it. The constructor inflates
 * the layout and looks up the message, ad container and divider views. Unless autoShowAds is off,
 * show() clears the container and asks NativeAdManager for the loadingAd slot. The ad view is
 * added whether it comes back at once or later through the listener. The divider is shown only for
 * AdMob-type slots. autoShowAds is read inside show(), so it must be set before that call.
 */
package com.lordavia.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrinor.music.dj3d.R;
import com.lordavia.common.ads.NativeAdManager;
import com.lordavia.ad.core.AdLoader;
import com.lordavia.ad.core.model.AdSlot;

/**
 * 带广告的进度提示框
 */

public class AdProgressDialog extends Dialog {
    private LinearLayout adContainer;
    private final View divider;
    private TextView messageView;
    private boolean autoShowAds = true;



    public AdProgressDialog(Context context, int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.ad_progress_layout);
        messageView = findViewById(R.id.message);
        adContainer = findViewById(R.id.lvAds);
        divider = findViewById(R.id.line);

    }
    public AdProgressDialog(Context context) {
        this(context, R.style.default_dialog);
    }


    /**
     * Text and visibility are set together, so the message line appears as soon as text is given.
     */
    public void setMessageText(CharSequence text)
    {
        messageView.setText(text);
        messageView.setVisibility(View.VISIBLE);
    }

    public void setMessageRes(int resId)
    {
        messageView.setText(resId);
        messageView.setVisibility(View.VISIBLE);
    }

    /**
     * 属性：自动显示广告
     * @param autoShowAds
     */
    public void setAutoShowAds(boolean autoShowAds) {
        this.autoShowAds = autoShowAds;
    }

    @Override
    public void show() {
        // super.show() runs first, so isShowing() is already true when the ad callback checks it.
        super.show();

        if(autoShowAds)
        {
            // Clearing first keeps a re-shown dialog from stacking ads from earlier shows. The
            // divider stays hidden until an ad arrives.
            adContainer.removeAllViews();
            divider.setVisibility(View.GONE);
            // The ad may come back at once as the return value, or later through onLoadAdView. Both
            // paths add it to the container.
            View adView = NativeAdManager.getInstance().getAdView(NativeAdManager.loadingAd, new AdLoader.NativeAdListener() {
                @Override
                public boolean onLoadAdView(View view) {
                    // If the dialog has been dismissed before the ad arrives, the view is not
                    // added and false is returned.
                    if (isShowing()) {
                        adContainer.addView(view);
                        adContainer.setVisibility(View.VISIBLE);
                        if (NativeAdManager.loadingAd.getType() == AdSlot.AdType.TYPE_ADMOB)
                            divider.setVisibility(View.VISIBLE);
                        return true;
                    }
                    return false;

                }

                @Override
                public void onLoadFailed() {

                }
            });

            // Null means no ad was ready at once, so only the listener path can add one.
            if (adView != null) {
                adContainer.setVisibility(View.VISIBLE);
                if (NativeAdManager.loadingAd.getType() == AdSlot.AdType.TYPE_ADMOB)
                    divider.setVisibility(View.VISIBLE);
                adContainer.addView(adView);
            }
        }
    }
}
