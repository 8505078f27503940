/*
 * Robolectric tests of the splash screen's way to the mixer. With no ad, the screen opens the
 * mixer once its init, which runs on a thread pool, and its timers on the main looper are done.
 * With an ad ready at once, the screen keeps a countdown of about six seconds before opening the
 * mixer. Tapping skip opens the mixer at once. Because the work runs on a thread pool, the tests
 * mix real sleeps with advancing the looper's clock.
 */
package com.valrinor.musicdj.pro3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.lordavia.common.ads.AdManagersTest;
import com.valrinor.music.dj3d.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** The manifest's launcher is the splash; with no ad it opens the mixer by itself, once. */
    @Test
    public void launcherReachesTheMixer() throws Exception {
        // The package's launch intent must name the splash, so the manifest's launcher is checked
        // too.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // Stays null until a start is recorded; up to 200 rounds, each of 10 ms real sleep and 100
        // ms of looper time.
        Intent next = null;
        // The splash's init runs on MyApp's thread pool, then its timers run on the main looper.
        for (int i = 0; i < 200 && next == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            next = shadowOf(app).getNextStartedActivity();
        }
        // The mixer must be what the splash started, and the splash must finish itself.
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        MainActivity mixer = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Ten looper seconds with the mixer up show that it does not close itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertFalse(mixer.isFinishing());
    }

    /** An ad that is there at once keeps its 6 s countdown when the init finishes later. */
    @Test
    public void adShownAtOnceKeepsItsSixSeconds() throws Exception {
        // Builds a fake ad loader holding a plain view; the finally block removes it, so other
        // tests run without an ad.
        new AdManagersTest.FakeLoader(new View(app));
        try {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            // Reads the splash's private initFinished flag, polling for up to about 2 s of real
            // time.
            for (int i = 0; i < 200 && !(boolean) ReflectionHelpers.getField(splash, "initFinished"); i++) {
                Thread.sleep(10);
            }
            // A further 100 ms of sleep before the looper is advanced.
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
            // After 5 s of looper time, the countdown is still showing and nothing has started.
            assertNull(shadowOf(app).getNextStartedActivity());
            assertEquals(View.VISIBLE, splash.findViewById(R.id.tv_count_time).getVisibility());
            // 1.6 s more takes the countdown past six seconds, so the mixer is started.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
            assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        } finally {
            AdManagersTest.removeLoader();
        }
    }

    @Test
    public void skipOpensTheMixerAtOnce() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Skip opens the mixer without any idling and finishes the splash.
        splash.findViewById(R.id.tv_skip).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
