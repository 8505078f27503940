package com.lordavia.common;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * Shares a saved video with another app.
 */
public class ShareHelper {

    /**
     * Where to share; each named target is that app's package, OTHER lets the user choose.
     */
    public enum ShareTarget {
        FACEBOOK("com.facebook.katana"),
        YOUTUBE("com.google.android.youtube"),
        INSTAGRAM("com.instagram.android"),
        GOOGLE_PLUS("com.google.android.apps.plus"),
        OTHER(null);

        final String packageName;

        ShareTarget(String packageName) {
            this.packageName = packageName;
        }
    }

    /**
     * Sends the video at path (ACTION_SEND, video/*) through the app's FileProvider, straight to the
     * target's app when it is installed and takes the share, else through a chooser.
     */
    public static void share(Activity activity, ShareTarget target, String path) {
        File file = new File(path);
        Uri uri = FileProvider.getUriForFile(activity, "com.valrinor.music.dj3d.provider", file);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("video/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (target.packageName != null) {
            intent.setPackage(target.packageName);
            if (intent.resolveActivity(activity.getPackageManager()) != null) {
                activity.startActivity(intent);
                return;
            }
            intent.setPackage(null);
        }
        activity.startActivity(Intent.createChooser(intent, file.getName()));
    }
}
