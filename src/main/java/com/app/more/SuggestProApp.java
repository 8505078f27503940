/*
 * Shows a dialog that promotes another app with a banner, a title, a description, an install
 * button that opens its market page, and a close button. Every constructor path ends in the theme
 * constructor, which runs initProApp to load the in and out animations. onCreate inflates the
 * layout, stores the content view in mDialogView and sizes the window, and onStart then plays the
 * in animation on that view. When the out animation ends, the view is hidden and the dialog closes
 * through Dialog's own cancel or dismiss.
 */
package com.app.more;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.more.anim.BaseCreative;
import com.app.more.anim.BaseObjectAnimator;
import com.lordavia.common.util.MarketUtils;
import com.bumptech.glide.Glide;
import com.valrinor.music.dj3d.R;
import com.velrenix.unust.intertialadsexitloadingandmoreapp.ModUtils;

public class SuggestProApp extends Dialog {
    private Context context;
    private Activity activity;
    private View mDialogView;
    private AnimationSet mModalInAnim;
    private AnimationSet mModalOutAnim;
    /**
     * Read when the out animation ends. True closes with cancel(), which also fires any cancel
     * listener; false closes with dismiss().
     */
    private boolean mCloseFromCancel = false;
    private Animation mOverlayOutAnim;
    private String pkm;
    private String des;
    private String linkBanner;
    private String name;


    /**
     * Only stores the activity, so the app fields stay null on this path.
     */
    public SuggestProApp(Activity activity){
        this(activity, R.style.default_dialog);
        this.activity = activity;

    }

    /**
     * Dialog suggesting another app
     */
    public SuggestProApp(Context context, String pkm, String des, String linkBanner, String name) {

        // Delegates first so that initProApp runs, then stores the text and links that onCreate
        // puts on screen.
        this(context, R.style.default_dialog);
        this.context = context;
        this.pkm = pkm;
        this.des = des;
        this.linkBanner = linkBanner;
        this.name = name;
    }

    public SuggestProApp(Context context, int themeResId) {
        super(context, themeResId);
        initProApp();
        this.context = context;

    }

    /**
     * Sets up the dialog's show and hide animations
     */
    public void initProApp(){
        setCancelable(true);
        setCanceledOnTouchOutside(true);

        // The resource is found by name in the app's package and cast to AnimationSet, so modal_in
        // must be a set animation or a ClassCastException is thrown.
        mModalInAnim = (AnimationSet) AnimationUtils.loadAnimation(getContext(), getContext().getResources().getIdentifier("modal_in", "anim", getContext().getPackageName()));

        animModalIn = new BaseCreative();
        ObjectAnimator alphaShow = ObjectAnimator.ofFloat(mDialogView, BaseObjectAnimator.ALPHA,  .2f, .5f);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(mDialogView, BaseObjectAnimator.SCALE_X, .7f, 1.05f,.95f,1f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(mDialogView, BaseObjectAnimator.SCALE_Y, .7f, 1.05f,.95f,1f);

        animModalIn.addAnimator(alphaShow);
        animModalIn.addAnimator(scaleX);
        animModalIn.addAnimator(scaleY);
        animModalIn.setDuration(50);

        mModalOutAnim = (AnimationSet) AnimationUtils.loadAnimation(getContext(), getContext().getResources().getIdentifier("modal_out", "anim", getContext().getPackageName()));
        mModalOutAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mDialogView.setVisibility(View.GONE);
                // Closing is posted so it happens after the animation callback returns. The super
                // calls reach Dialog's own cancel or dismiss.
                mDialogView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mCloseFromCancel) {
                            SuggestProApp.super.cancel();
                        } else {
                            SuggestProApp.super.dismiss();
                        }
                    }
                });

            }
        });

        mOverlayOutAnim = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                WindowManager.LayoutParams wlp = getWindow().getAttributes();
                // Fades the window from opaque to clear: at interpolatedTime 0.25 alpha is 0.75,
                // and it reaches 0 at the end of the 120 ms duration.
                wlp.alpha = 1 - interpolatedTime;
                getWindow().setAttributes(wlp);
            }
        };
        mOverlayOutAnim.setDuration(120);
    }

    BaseCreative animModalIn ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ModUtils.getIdLayout(context, "dialog_upgrade_pro"));
        ImageView imvCover = findViewById(ModUtils.findViewId(context, "imv_cover_app"));
        // Glide loads the banner URL in the background and sets it into the cover view when ready.
        Glide.with(context).load(linkBanner).into(imvCover);
        TextView txvDes = findViewById(ModUtils.findViewId(context, "txt_des"));
        TextView txvTitle = findViewById(ModUtils.findViewId(context, "txt_title"));
        Button btnClose = findViewById(ModUtils.findViewId(context, "btn_exit"));
        Button btnInstall = findViewById(ModUtils.findViewId(context, "btn_install"));
        txvDes.setText(des);
        txvTitle.setText(name);

        btnInstall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MarketUtils.openMarketDetails(context, pkm);
            }
        });
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes straight away, without playing the out animation.
                dismiss();
            }
        });

        // Kept in mDialogView because onStart animates this view and the out animation's end
        // handler hides it.
        mDialogView = getWindow().getDecorView().findViewById(android.R.id.content);
        // The window is two thirds of Common.getScreenWidth() wide; a width of 1080 gives 720.
        int widthDialog = (int) (0.6666667f * Common.getScreenWidth());
        getWindow().setLayout(widthDialog, ViewGroup.LayoutParams.WRAP_CONTENT);

    }

    @Override
    protected void onStart() {
        // Dialog.show runs onCreate before onStart on the first show, so mDialogView is already
        // set here. The in animation replays on each start.
        mDialogView.startAnimation(mModalInAnim);
    }



}
