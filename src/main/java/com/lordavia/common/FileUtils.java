package com.lordavia.common;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * The app's folders. Each is created when missing.
 */
public class FileUtils {
    /**
     * Parent of the Audios and Videos folders on external storage. The library screen
     * (update3dj.MainActivity.getMyAudio) lists the Audios folder under this same path.
     */
    private static final String APP_DIR = "mixerlab/3D DJ Mixer";

    /**
     * Folder of the saved mixer recordings.
     */
    public static File getRecordDir(Context context) {
        return makeDir(new File(Environment.getExternalStorageDirectory(), APP_DIR + "/Audios"));
    }

    /**
     * Folder of the videos made from audio, next to the recordings folder.
     */
    public static File getVideoDir(Context context) {
        return makeDir(new File(Environment.getExternalStorageDirectory(), APP_DIR + "/Videos"));
    }

    /**
     * Folder for scratch images (camera shots, crops, logo copies), in the app's external cache
     * so the FileProvider can hand it to a camera app. Ends with a separator, so callers append
     * a file name.
     */
    public static String getTempDir(Context context) {
        return makeDir(context.getExternalCacheDir()).getAbsolutePath() + File.separator;
    }

    private static File makeDir(File dir) {
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
