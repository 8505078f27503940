/*
 * Resolves resource ids from their names through Resources.getIdentifier, scoped to the calling
 * app's package. It also applies one shared medium sans-serif typeface to text views and buttons.
 */
package com.velrenix.unust.intertialadsexitloadingandmoreapp;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.widget.Button;
import android.widget.TextView;

/**
 * Looks up the app's resources by name and sets the promotion screens' font.
 */
public class ModUtils {
    /**
     * Created once when the class loads and reused for every view.
     */
    private static final Typeface FONT = Typeface.create("sans-serif-medium", Typeface.NORMAL);

    public static int getIdLayout(Context context, String name) {
        return getId(context, name, "layout");
    }

    public static int findViewId(Context context, String name) {
        return getId(context, name, "id");
    }

    public static int getIdDrawable(Context context, String name) {
        return getId(context, name, "drawable");
    }

    public static int getIdFromAnim(Context context, String name) {
        return getId(context, name, "anim");
    }

    /**
     * 0 when the app has no such resource.
     */
    private static int getId(Context context, String name, String type) {
        // The name is the bare entry name: for example, "dialog_message" with type "layout"
        // resolves to the same id as R.layout.dialog_message.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static void setFontForTextView(Context context, TextView textView) {
        textView.setTypeface(FONT);
    }

    public static void setFontForButton(Context context, Button button) {
        button.setTypeface(FONT);
    }

    /**
     * Whether the package is installed on this device.
     */
    public static boolean checkInstalled(String packageName, Context context) {
        try {
            // Flags 0 asks for no extra package details. A package that is not installed makes
            // this throw NameNotFoundException, which becomes false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
