/*
 * Keeps a first-run flag as a string in a private preferences file through static accessors. The
 * constructor must run before getisFirst or setisFirst, since it fills the static mSP and mEditor.
 * getisFirst returns "0" until a value is stored.
 */
package com.velrenix.unust.intertialadsexitloadingandmoreapp;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtil {
    public static SharedPreferences mSP;
    public static SharedPreferences.Editor mEditor;
    Context mcontext;

    private static final String SPNAME = "iMusicSharesPrefrencesUtil";

    public SharedPreferencesUtil(Context mContext) {
        this.mcontext = mContext;

        mSP = mcontext.getSharedPreferences(SPNAME, Context.MODE_PRIVATE);
        mEditor = mSP.edit();
    }
    private static final String KEY_IS_FIRST = "isFirst";
    public static String  getisFirst() {
        return mSP.getString(KEY_IS_FIRST, "0");
    }
    public static void setisFirst(String value) {
        mEditor.putString(KEY_IS_FIRST, value);
        mEditor.commit();
    }
}
