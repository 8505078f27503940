/*
 * Tests the progress dialog with an ad area. It shows its message at once, keeps the ad area
 * hidden until the ad manager's listener delivers a view, and refuses views after it is dismissed.
 * FakeLoader answers with null, so no ad appears until the test calls the kept listener.
 */
package com.lordavia.common.widget;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lordavia.common.ads.AdManagersTest;
import com.valrinor.music.dj3d.R;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class AdProgressDialogTest {

    @After
    public void tearDown() {
        AdManagersTest.removeLoader();
    }

    @Test
    public void showsItsMessageThenTheAdWhenItComes() {
        AdManagersTest.FakeLoader loader = new AdManagersTest.FakeLoader(null);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdProgressDialog dialog = new AdProgressDialog(activity);
        dialog.setMessageRes(R.string.in_processing);
        dialog.show();
        TextView message = (TextView) dialog.findViewById(R.id.message);
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals(activity.getString(R.string.in_processing), message.getText().toString());
        ViewGroup ads = (ViewGroup) dialog.findViewById(R.id.lvAds);
        assertEquals(View.GONE, ads.getVisibility());
        View ad = new View(activity);
        // The listener returns true when it places the ad while the dialog is up.
        assertTrue(loader.listener.onLoadAdView(ad));
        assertEquals(View.VISIBLE, ads.getVisibility());
        assertSame(ad, ads.getChildAt(0));
        dialog.dismiss();
        // After dismiss the listener returns false.
        assertFalse(loader.listener.onLoadAdView(new View(activity)));
    }
}
