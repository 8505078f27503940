package com.valrinor.musicdj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

/**
 * The start: runs the app on the Robolectric host as the launcher would. Robolectric makes the real
 * MyApp from the manifest; this starts the manifest's MAIN/LAUNCHER activity, lets the app's time
 * run (the splash), brings each activity the app starts to the front, prints "front: &lt;class&gt;",
 * and saves the last screen as a PNG under target/. It fails if the mixer is not reached.
 * Its name is outside surefire's default includes, so the normal test run skips it:
 * {@code mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false [-Dmusic=DIR]}
 * (-Dmusic: the files of DIR are copied into the external storage's Music folder first).
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    private static final String MIXER = "com.valrinor.musicdj.pro3d.MainActivity";

    @Test
    public void start() throws Exception {
        HostSetup.install();
        copyMusic(System.getProperty("music"));
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull("no MAIN/LAUNCHER activity in the manifest", launch);
        ActivityController<? extends Activity> front = bringToFront(null, launch);
        // Up to 30 s of app time in 100 ms steps, with a real pause in each so the app's worker
        // threads can post back; once the mixer is in front it gets 3 s more to load its decks.
        int settle = -1;
        for (int step = 0; step < 300 && settle != 0; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                front = bringToFront(front, next);
            }
            if (settle > 0) {
                settle--;
            } else if (settle < 0 && front.get().getClass().getName().equals(MIXER)) {
                settle = 30;
            }
        }
        String shown = front.get().getClass().getName();
        saveScreen(front.get(), new File("target", shown.equals(MIXER) ? "screen-mixer.png" : "screen-last.png"));
        assertEquals("the mixer was not reached", MIXER, shown);
    }

    /**
     * Starts the intent's activity over the current one as the system would (the current one is
     * paused, then stopped, and destroyed when it finished); intents for other apps are only printed.
     */
    private static ActivityController<? extends Activity> bringToFront(
            ActivityController<? extends Activity> current, Intent intent) throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        if (info == null || !info.activityInfo.packageName.equals(app.getPackageName())) {
            System.out.println("outside the app: " + intent);
            return current;
        }
        Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        if (current != null) {
            current.pause();
        }
        ActivityController<? extends Activity> next = Robolectric.buildActivity(type, intent).setup();
        System.out.println("front: " + type.getName());
        if (current != null) {
            current.stop();
            if (current.get().isFinishing()) {
                current.destroy();
            }
        }
        return next;
    }

    private static void copyMusic(String dir) throws IOException {
        if (dir == null || dir.isEmpty()) {
            return;
        }
        File[] files = new File(dir).listFiles(File::isFile);
        assertNotNull("-Dmusic is not a folder: " + dir, files);
        File music = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_MUSIC);
        music.mkdirs();
        for (File file : files) {
            Files.copy(file.toPath(), new File(music, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /**
     * Draws the activity's decor view into a bitmap (NATIVE graphics) and writes it as a PNG.
     */
    private static void saveScreen(Activity activity, File png) throws IOException {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + png.getPath());
    }
}
