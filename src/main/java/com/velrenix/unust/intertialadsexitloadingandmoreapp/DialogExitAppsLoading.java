/*
 * Full-screen dialog with no title bar and a transparent window background, whose layout is found
 * at runtime by the resource name layout_ads_show_exit in the host package; ExitFullAdsLoading
 * shows it briefly after the exit ad closes.
 */
package com.velrenix.unust.intertialadsexitloadingandmoreapp;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;

public class DialogExitAppsLoading extends Dialog{
    private Context mContext;


    public DialogExitAppsLoading(Context context) {
        super(context);
        this.mContext = context;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The id is resolved by name, so renaming the layout resource breaks this without a
        // compile error.
        setContentView(mContext.getResources().getIdentifier("layout_ads_show_exit", "layout", mContext.getPackageName()));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void onContentChanged() {
        super.onContentChanged();
    }
}
