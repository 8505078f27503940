package com.app.more;

import pojo.jopo.RequestListener;

import android.app.Activity;
import android.util.Log;

import com.build.gate.Regex;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Constant$2 implements RequestListener {
    final Activity activity;

    Constant$2(Activity activity) {
        this.activity = activity;
    }

    public void onFinish(int statusCode, String message) {
        Regex.loadAndShow("start_app", this.activity);
        Log.e("list_app", Regex.MoreApp(this.activity) + "");
        // Fetches the text only while moreapp is empty, so later calls reuse it.
        if (Constant.moreapp.equalsIgnoreCase("")) {
            Constant.moreapp = Regex.MoreApp(this.activity);
        }
        // A malformed array or a missing key ends parsing; entries added before that stay.
        try {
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
                // Entries are appended and the list is not cleared here, so each call adds the
                // parsed set again.
                Constant.arrMoreApp.add(new MoreApp(pkm, linkIcon, des, urlbanner, nameApp));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
