/*
 * Dialog that promotes one app from the JSON list returned by Regex.MoreApp. The constructor
 * parses that list into the static arrMoreApp, sorted by priority, and chooses posApp, an entry
 * that ModUtils.checkInstalled reports as not installed; isMoreApp records whether one was found.
 * onCreate binds views by resource name and, only when isMoreApp is set, fills them through
 * setupMoreApps. The call-to-action notifies the Listener, then opens the store page for that
 * package, and the close button dismisses the dialog. Because arrMoreApp and moreapp are static,
 * each new dialog clears and refills the list that all instances share.
 */
package com.velrenix.unust.intertialadsexitloadingandmoreapp;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.build.gate.Regex;
import com.lordavia.common.util.MarketUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DialogMoreAppsAndNativeAds extends Dialog implements View.OnClickListener {


    /**
     * Of these callbacks, this class calls only clickAction, from the call-to-action button.
     */
    public interface Listener{
        public void loaded();
        public void loadError();
        public void clickAction();
    }
    Listener mListener;

    private TextView txt_title_app;
    private TextView txt_shortdes_app;
    private ImageView icon_ads;
    private Button btn_ad_call_to_action;

    private ImageView btn_close_ads;
    private ImageView imv_cover;

    /**
     * Cleared and refilled by loadMoreAppAndNative, and read at index posApp by setupMoreApps and
     * by the button's click handler.
     */
    public static ArrayList<MoreApp> arrMoreApp = new ArrayList<>();
    public static String moreapp = "";

    /**
     * Set by loadMoreAppAndNative: false for an empty list or when every candidate it checks is
     * installed, true when the entry at posApp was found not installed.
     */
    boolean isMoreApp = false;
    int posApp;

    private Activity mContext;
    /**
     * Loading runs here, on the caller's thread, so isMoreApp and posApp are ready before showAds
     * reads them and before onCreate runs.
     */
    public DialogMoreAppsAndNativeAds(Activity context, Listener mListener) {
        super(context);
        this.mContext = context;
        this.mListener = mListener;
        loadMoreAppAndNative();
    }

    /**
     * Runs on the first show, after the constructor has chosen posApp.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("list_app_regex_moreapp", "Oncreate");

        // Must come before setContentView, because Android rejects feature requests once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ModUtils.getIdLayout(mContext, "dialog_popup_more_apps"));
        Log.e("list_app_regex_moreapp", "loadedLayout");

        // Full width with height wrapped to content. The transparent window background lets the
        // layout's own background show.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        txt_title_app = findViewById(ModUtils.findViewId(mContext, "txt_title_app"));
        txt_shortdes_app = findViewById(ModUtils.findViewId(mContext, "txt_shortdes_app"));
        btn_ad_call_to_action = findViewById(ModUtils.findViewId(mContext, "btn_ad_call_to_action"));
        icon_ads = findViewById(ModUtils.findViewId(mContext, "icon_ads"));
        imv_cover= findViewById(ModUtils.findViewId(mContext, "imv_cover"));

        btn_close_ads= findViewById(ModUtils.findViewId(mContext, "btn_close_ads"));

        ModUtils.setFontForTextView(mContext, txt_title_app);
        ModUtils.setFontForTextView(mContext, txt_shortdes_app);
        ModUtils.setFontForButton(mContext, btn_ad_call_to_action);

        // When no uninstalled app was found the views keep the layout's defaults and no button
        // listeners are set.
        if (isMoreApp){
            setupMoreApps(arrMoreApp);
        }

    }


    public void loadMoreAppAndNative() {
        if (arrMoreApp != null){
            arrMoreApp.clear();
            Log.e("list_app_regex_moreapp", "" + Regex.MoreApp(mContext));
            moreapp = Regex.MoreApp(mContext);
            Log.e("list_app_more_app", "" + moreapp);
            // A bad document, a missing key or a non-integer priority throws JSONException and
            // stops parsing; entries added before that stay in the list, already sorted.
            try {
                JSONArray jsonArray = new JSONArray(moreapp);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject myObject = jsonArray.getJSONObject(i);
                    String pkm = myObject.getString("package_name");
                    String des = myObject.getString("info");
                    String linkIcon = myObject.getString("icon");
                    String urlbanner = myObject.getString("url");
                    String nameApp = myObject.getString("name");
                    // Read as an int and stored as its decimal string, so the comparator's
                    // parseInt always succeeds.
                    String priority = String.valueOf(myObject.getInt("priority"));
                    Log.e("list_app_test_more_app", "priority : " + priority);

                    Log.e("list_app_test_more_app", "pkm : " + pkm);
                    Log.e("list_app_test_more_app", "urlBanner : " + urlbanner);
                    arrMoreApp.add(new MoreApp(pkm, linkIcon, des, urlbanner,nameApp,priority));

                    // Sorts ascending by the priority number. Sorting after each add keeps the
                    // list ordered at every step.
                    Collections.sort(arrMoreApp, new Comparator<MoreApp>() {
                        @Override
                        public int compare(MoreApp app1, MoreApp app2) {

                            return Integer.compare(Integer.parseInt(app1.getPriority()), Integer.parseInt(app2.getPriority()));
                        }

                    });
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        Log.e("list_app_regex_moreapp", "check :"+ arrMoreApp.size());

        // An empty list comes from an empty or invalid document, and leaves nothing to promote.
        if (arrMoreApp.isEmpty()) {
            Log.e("list_app_regex_moreapp", "empty");
            isMoreApp = false;
        }
        else {
            try {
                // Prefer the first app if it isn't installed yet; otherwise try one of the next entries
                isMoreApp = true;
                posApp = 0;
                if (ModUtils.checkInstalled(arrMoreApp.get(posApp).getPkm(), mContext) == false) {
                    Log.e("list_app_regex_moreapp", "checkInstalled pos 0");
                    isMoreApp = true;
                 }else {
                    // A single entry that is already installed leaves no alternative.
                    if(arrMoreApp.size()==1){
                        isMoreApp=false;
                    }
                    else {
                        // With two entries the only alternative to index 0 is index 1.
                        if (arrMoreApp.size() == 2) {
                            posApp=1;
                            if (ModUtils.checkInstalled(arrMoreApp.get(posApp).getPkm(), mContext) == false) {
                                Log.e("list_app_regex_moreapp", "checkInstalled 1 true");
                                isMoreApp = true;
                            } else {
                                Log.e("list_app_regex_moreapp", "checkInstalled 1 false");
                                isMoreApp = false;
                            }
                        } else {
                            // Draws one of the entries after the first; from an installed one it
                            // moves on through the others, so the result is false only when all
                            // of them are installed.
                            posApp = new Random().nextInt(arrMoreApp.size() - 1) + 1;
                            // Worked example with 4 entries and a draw of 3: if entry 3 is
                            // installed, posApp moves to 3 % 3 + 1 = 1, then to 2. The loop runs
                            // at most size - 2 steps, so it checks each of indexes 1 to 3 once.
                            for (int n = 1; n < arrMoreApp.size() - 1 && ModUtils.checkInstalled(arrMoreApp.get(posApp).getPkm(), mContext); n++) {
                                posApp = posApp % (arrMoreApp.size() - 1) + 1;
                            }
                            Log.e("list_app_regex_moreapp", " : " + posApp);

                            // Checks the final position again, since the loop can also end by
                            // reaching its step limit while posApp is still installed.
                            if (ModUtils.checkInstalled(arrMoreApp.get(posApp).getPkm(), mContext) == false) {
                                Log.e("list_app_regex_moreapp", "checkInstalled pos 1,2: " + posApp);
                                isMoreApp = true;
                            } else {
                                isMoreApp = false;
                                Log.e("list_app_regex_moreapp", "start_app");
                            }

                        }
                    }
                 }
                Log.e("list_app_regex_moreapp", "done_loadMoreAppAndNative");

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Needs the views bound by onCreate; any exception, such as a missing view id, is printed and
     * leaves the dialog partly filled.
     */
    public void setupMoreApps(final ArrayList<MoreApp> apps){
        try {
            Log.e("list_app_regex_moreapp", "setupMoreApps");
            txt_title_app.setText(apps.get(posApp).getName());
            txt_shortdes_app.setText(apps.get(posApp).getDes());
            // Picasso fetches the banner and the icon asynchronously, so the images can appear
            // after the dialog is shown.
            Picasso.with(mContext).load(apps.get(posApp).getLinkBanner()).into(imv_cover);
            Picasso.with(mContext).load(apps.get(posApp).getLinkIcon()).into(icon_ads);
            btn_ad_call_to_action.setText("Install Now");

            imv_cover.setVisibility(View.VISIBLE);

            btn_ad_call_to_action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener runs first, so the dialog is dismissed before the store page
                    // opens for the package at posApp as it stands at click time.
                    mListener.clickAction();
                    MarketUtils.openMarketDetails(mContext, apps.get(posApp).getPkm());

                }
            });

            btn_close_ads.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onClick(View v) {

    }


}
