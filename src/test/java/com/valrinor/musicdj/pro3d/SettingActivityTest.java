/*
 * Robolectric tests of where the mixer's and the settings screen's buttons lead. Started screens
 * are read from the application's shadow, and store and web links are read with
 * StoreLinks.nextLink. The rate row is checked for three effects: the unlock broadcast, the saved
 * commented flag and the opened market link.
 */
package com.valrinor.musicdj.pro3d;

import static com.lordavia.common.util.StoreLinks.nextLink;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.*;
import android.os.Looper;

import com.lordavia.common.AppSetup;
import com.lordavia.common.util.StoreLinks;
import com.valrinor.music.dj3d.R;
import com.valrinor.musicdj.HostSetup;
import com.velrenix.unust.intertialadsexitloadingandmoreapp.WallActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Returns the class of the next recorded activity start; this throws if nothing was started.
     */
    private String nextScreen() {
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void mixerButtonsOpenSettingsAndAppWall() {
        HostSetup.install();
        MainActivity mixer = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Starts recorded while the mixer was built are dropped, so nextScreen sees only the
        // clicks' results.
        shadowOf(app).clearNextStartedActivities();
        mixer.findViewById(R.id.ivSetting).performClick();
        assertEquals(SettingActivity.class.getName(), nextScreen());
        mixer.findViewById(R.id.more_app1).performClick();
        assertEquals(WallActivity.class.getName(), nextScreen());
    }

    @Test
    public void rowsOpenVideosRateTheAppAndDeveloperPage() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // A one-element array lets the anonymous receiver record the broadcast.
        boolean[] unlocked = {false};
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                unlocked[0] = true;
            }
        };
        AppSetup.registerUnlockReceiver(receiver);
        settings.findViewById(R.id.tvMyVideos).performClick();
        assertEquals(VideoListActivity.class.getName(), nextScreen());
        // Given the app's market link before the rate row is tapped; nextLink then reports the
        // opened link as a package name followed by the URI.
        StoreLinks.storeHandles("market://details?id=com.valrinor.music.dj3d");
        settings.findViewById(R.id.tvRateApp).performClick();
        // Idling the looper delivers the unlock broadcast before the receiver is removed.
        shadowOf(Looper.getMainLooper()).idle();
        AppSetup.unregisterReceiver(receiver);
        assertTrue(unlocked[0]);
        // Rating also stores KEY_IS_COMMENTED in the PRE_DEFAULT preferences.
        assertTrue(app.getSharedPreferences("PRE_DEFAULT", 0).getBoolean("KEY_IS_COMMENTED", false));
        assertEquals("com.android.vending market://details?id=com.valrinor.music.dj3d", nextLink());
        settings.findViewById(R.id.tvMoreApps).performClick();
        assertEquals("https://play.google.com/store/search?q=pub:DemoStudio", nextLink());
    }
}
