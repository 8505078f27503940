/*
 * Screen that lists every promoted app in a grid. onCreate inflates the layout by resource name.
 * findViews wires the back button and gives WallAdapter the list that loadMoreAppAndNative parses
 * from Regex.MoreApp. The parsing matches DialogMoreAppsAndNativeAds but fills this class's own
 * static arrMoreApp. The adapter holds that same list object, so reloading the list changes what
 * the grid holds.
 */
package com.velrenix.unust.intertialadsexitloadingandmoreapp;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;

import com.build.gate.Regex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WallActivity extends Activity implements View.OnClickListener {
    GridView grd_view_wall;
    WallAdapter wallAdapter;
    ImageButton btn_back;

    /**
     * Static, so it outlives the activity and is cleared and refilled on each load.
     */
    public static ArrayList<MoreApp> arrMoreApp = new ArrayList<>();
    public static String moreapp = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ModUtils.getIdLayout(this, "activity_wall"));
        findViews();

    }

    public void findViews(){
        btn_back=findViewById(ModUtils.findViewId(this,"btn_back_wall"));
        grd_view_wall=findViewById(ModUtils.findViewId(this,"grd_view_wall"));
        btn_back.setOnClickListener(this);
        // Parsing runs on the main thread before the adapter is created, so the grid starts with
        // the full sorted list.
        wallAdapter = new WallAdapter(this,loadMoreAppAndNative(this));
        grd_view_wall.setAdapter(wallAdapter);
    }


    /**
     * Returns the cleared and refilled static list, sorted by priority number. It is empty when the
     * data is missing or not a valid array.
     */
    public ArrayList<MoreApp> loadMoreAppAndNative(Activity mContext) {
        if (arrMoreApp != null){
            arrMoreApp.clear();
            Log.e("list_app_regex_moreapp", "" + Regex.MoreApp(mContext));
            moreapp = Regex.MoreApp(mContext);
            Log.e("list_app_more_app", "" + moreapp);
            // A JSONException from a bad document, a missing key or a non-integer priority stops
            // parsing; entries already added stay, sorted.
            try {
                JSONArray jsonArray = new JSONArray(moreapp);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject myObject = jsonArray.getJSONObject(i);
                    String pkm = myObject.getString("package_name");
                    String des = myObject.getString("info");
                    String linkIcon = myObject.getString("icon");
                    // Read as an int and stored as its decimal string, which keeps the
                    // comparator's parseInt from failing.
                    String priority = String.valueOf(myObject.getInt("priority"));
                    String urlbanner = myObject.getString("url");
                    String nameApp = myObject.getString("name");

                    Log.e("list_app_test_more_app", "priority : " + priority);
                    Log.e("list_app_test_more_app", "pkm : " + pkm);
                    Log.e("list_app_test_more_app", "urlBanner : " + urlbanner);
                    arrMoreApp.add(new MoreApp(pkm, linkIcon, des, urlbanner,nameApp,priority));

                    // Sorted again after each add. For priorities 3, 1, 2 the list goes [3], [1,
                    // 3], [1, 2, 3]. Collections.sort is stable, so entries with equal priority
                    // keep their JSON order.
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

        Log.e("list_app_regex_moreapp", "check");

        if (arrMoreApp.isEmpty()) {
            Log.e("list_app_regex_moreapp", "empty");
        }
        else {
            Log.e("list_app_regex_moreapp", "haveapp");

        }
        return arrMoreApp;
    }



    @Override
    public void onClick(View v) {
        // Only the back button is given this listener.
        if (v==btn_back){
            finish();
        }
    }
}
