package com.modder;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.valrinor.musicdj.MyApp;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permissions the app needs.
 */
public class PermissionUtils {
    /**
     * Storage for the music, recordings and videos; the microphone for recording.
     */
    private static final String[] PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO};

    /**
     * Asks for those of PERMISSIONS that are not granted yet; nothing is asked when all are.
     */
    public static void start(Activity activity) {
        List<String> missing = new ArrayList<>();
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (!missing.isEmpty()) {
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), 1);
        }
    }

    /**
     * Whether the app may write system settings (needed to set a ringtone). When it may not, the
     * system page that grants this is opened for the app and false is returned. Before API 23 the
     * manifest permission is enough.
     */
    public static boolean checkWriteSettings() {
        Context context = MyApp.getAppContext();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(context)) {
            return true;
        }
        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return false;
    }
}
