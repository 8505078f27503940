/*
 * Bottom sheet shown on exit that offers either a native ad or a rating request before closing the
 * host activity. The mode comes from the "KEY_IS_COMMENTED" flag in "PRE_DEFAULT" and the Xiaomi
 * build flag, read each time the view is created. onStart then stretches the dialog window to full
 * width at the bottom of the screen.
 */
package com.lordavia.common.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import com.valrinor.music.dj3d.R;
import com.valrinor.musicdj.MyApp;
import com.lordavia.ad.core.AdLoader;
import com.lordavia.common.ads.NativeAdManager;
import com.lordavia.common.util.MarketUtils;

/**
 * 退出对话框
 */
public class ExitDialog extends DialogFragment {
    public ExitDialog() {
    }

    LinearLayout adContainer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_bottom_exit, container, false);
        Button btnSure = view.findViewById(R.id.btn_sure);
        Button btnCancel = view.findViewById(R.id.btn_cancel);
        adContainer = view.findViewById(R.id.lvAds);

        // Only Xiaomi is checked, so Huawei builds show the rating request until the user has
        // commented.
        if (getActivity().getSharedPreferences("PRE_DEFAULT", Context.MODE_PRIVATE).getBoolean("KEY_IS_COMMENTED", false) || MyApp.isXiaomiVersion()) {
            //已评论过或者是小米版，显示广告
            btnSure.setVisibility(View.GONE);
            // With the confirm button gone, the cancel button becomes the single exit control.
            btnCancel.setText(R.string.sure_exit_app);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                    getActivity().finish();
                }
            });
            view.findViewById(R.id.rate_prompt_layout).setVisibility(View.GONE);//隐藏评分View
            // tertiaryAd is the shared small slot in Huawei/Xiaomi builds and its own Facebook
            // slot otherwise; if it is still null, getAdView returns null.
            View nativeAdView = NativeAdManager.getInstance().getAdView(NativeAdManager.tertiaryAd, new AdLoader.NativeAdListener() {
                @Override
                public boolean onLoadAdView(View view) {
                    // A callback after the fragment is detached or removed is refused, and nothing
                    // is added to its layout.
                    if (!isAdded())
                        return false;
                    adContainer.addView(view);
                    adContainer.setVisibility(View.VISIBLE);
                    return true;
                }

                @Override
                public void onLoadFailed() {

                }
            });
            // An ad returned at once is shown now; otherwise the container keeps its layout
            // visibility until the listener delivers one.
            if (nativeAdView != null) {
                adContainer.setVisibility(View.VISIBLE);
                adContainer.addView(nativeAdView);
            }
        } else {
            //未评论过，显示评论请求对话框
            btnSure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Rating only dismisses the dialog; unlike cancel, it leaves the activity
                    // running.
                    MarketUtils.rateApp(getActivity());
                    dismiss();
                }
            });
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    getActivity().finish();
                }
            });
            // No ad is requested in the rating path.
            adContainer.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // getDialog is null when the fragment is not shown as a dialog, and the window setup is
        // then skipped.
        if (dialog != null) {
            Window window = dialog.getWindow();
            window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            // Full width with content height makes the sheet span the screen and fit its content.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public int getTheme() {
        return R.style.ActionSheetDialogStyle;
    }

}
