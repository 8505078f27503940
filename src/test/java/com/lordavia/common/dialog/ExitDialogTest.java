/*
 * Tests the exit dialog over a settings screen in its two states, chosen by the KEY_IS_COMMENTED
 * preference. Unrated, it offers a rate button and a cancel; rated, it hides the rate parts and
 * shows a native ad above a single exit button. showExit builds a new activity each time, writes
 * the flag and shows the dialog, so one test can open it twice. tearDown removes the FakeLoader
 * that one test installs in the shared ad manager.
 */
package com.lordavia.common.dialog;

import static com.lordavia.common.util.StoreLinks.nextLink;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lordavia.common.ads.AdManagersTest;
import com.lordavia.common.util.StoreLinks;
import com.valrinor.music.dj3d.R;
import com.valrinor.musicdj.pro3d.SettingActivity;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ExitDialogTest {
    private Activity activity;

    private Dialog showExit(boolean rated) {
        activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The flag is written before the dialog is shown, so the state it reads is already set.
        activity.getSharedPreferences("PRE_DEFAULT", 0).edit().putBoolean("KEY_IS_COMMENTED", rated).commit();
        new ExitDialog().show(activity.getFragmentManager(), "exit");
        // Idling lets the fragment transaction run so that the dialog exists.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    @After
    public void tearDown() {
        AdManagersTest.removeLoader();
    }

    @Test
    public void notRatedOffersRateOrCancel() {
        Dialog dialog = showExit(false);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.rate_prompt_layout).getVisibility());
        // Only the Play Store takes the link: another store leaves it to the web page.
        StoreLinks.handles("com.other.store", "market://details?id=com.valrinor.music.dj3d");
        dialog.findViewById(R.id.btn_sure).performClick();
        // Rating marks the app as commented.
        assertTrue(activity.getSharedPreferences("PRE_DEFAULT", 0).getBoolean("KEY_IS_COMMENTED", false));
        // The link has no package prefix, so the intent opens the plain web page and is not aimed
        // at a store app.
        assertEquals("https://play.google.com/store/apps/details?id=com.valrinor.music.dj3d", nextLink());
        assertFalse(dialog.isShowing());
        // Rating closes the dialog but leaves the activity running.
        assertFalse(activity.isFinishing());

        dialog = showExit(false);
        dialog.findViewById(R.id.btn_cancel).performClick();
        assertFalse(dialog.isShowing());
        // Cancel in the unrated state closes the dialog and finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void ratedShowsOneExitButtonAndTheAd() {
        View ad = new View(RuntimeEnvironment.getApplication());
        // The loader is installed before the dialog asks for its ad.
        new AdManagersTest.FakeLoader(ad);
        Dialog dialog = showExit(true);
        assertEquals(View.GONE, dialog.findViewById(R.id.rate_prompt_layout).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_sure).getVisibility());
        ViewGroup ads = (ViewGroup) dialog.findViewById(R.id.lvAds);
        assertEquals(View.VISIBLE, ads.getVisibility());
        assertSame(ad, ads.getChildAt(0));
        TextView exit = (TextView) dialog.findViewById(R.id.btn_cancel);
        // In the rated state the remaining button reads as the exit confirmation.
        assertEquals(activity.getString(R.string.sure_exit_app), exit.getText().toString());
        exit.performClick();
        assertFalse(dialog.isShowing());
        assertTrue(activity.isFinishing());
    }
}
