/*
 * Registers an ad listener whose callbacks do nothing, then starts a request through App.start.
 * When that request finishes, the code shows the "start_app" placement and parses a JSON array
 * into MoreApp entries in the static arrMoreApp. showMoreAppDialog shows something only after that
 * parsing has added entries. The class also holds currentDis, which ListNhacAdapter reads to pick
 * row icons.
 */
package com.app.more;

import android.app.Activity;
import android.util.Log;

import com.build.gate.Regex;
import com.build.gate.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import pojo.jopo.AdConfig;
import pojo.jopo.AdsListener;
import pojo.jopo.App;
import pojo.jopo.RequestListener;

public class Constant {

    public static ArrayList<MoreApp> arrMoreApp = new ArrayList<>();
    public static String moreapp = "";

    public static void initAds(final Activity activity) {
        AdConfig.setAdListener(new AdsListener() {
            public void onLoaded(String adName) {}

            public void onDismissed(String adName) {}

            public void onError(String adName, String error) {}
        });
        App.start(activity, Utils.team, new RequestListener() {
            public void onFinish(int statusCode, String message) {
                Regex.loadAndShow("start_app", activity);
                Log.e("list_app", Regex.MoreApp(activity) + "");
                // The JSON text is fetched from Regex.MoreApp only while moreapp is still empty,
                // so later runs reuse the stored string.
                if (Constant.moreapp.equalsIgnoreCase("")) {
                    Constant.moreapp = Regex.MoreApp(activity);
                }
                try {
                    // Each element needs the keys package_name, info, icon, url and name. A
                    // missing key or malformed text throws JSONException, which ends parsing but
                    // keeps the entries already added.
                    JSONArray jsonArray = new JSONArray(Constant.moreapp);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject myObject = jsonArray.getJSONObject(i);
                        String pkm = myObject.getString("package_name");
                        String des = myObject.getString("info");
                        String linkIcon = myObject.getString("icon");
                        String urlbanner = myObject.getString("url");
                        String nameApp = myObject.getString("name");
                        Log.e("test_more_app", "pkm : " + pkm);
                        Log.e("test_more_app", "urlBanner : " + urlbanner);
                        // Entries are appended without clearing arrMoreApp, so each finished
                        // request adds its parsed apps again.
                        Constant.arrMoreApp.add(new MoreApp(pkm, linkIcon, des, urlbanner, nameApp));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    public static int currentDis = 1;


    public static void showMoreAppDialog(Activity activity) {
        // Only the first suggested app is shown, and nothing happens while the list is empty.
        if (!arrMoreApp.isEmpty()) {
            MoreApp app = arrMoreApp.get(0);
            new SuggestProApp(activity, app.getPkm(), app.getDes(), app.getLinkBanner(), app.getName()).show();
        }
    }


}
