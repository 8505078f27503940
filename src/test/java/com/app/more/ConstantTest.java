/*
 * Checks the more-apps flow end to end: no suggestion dialog while the list is empty, the list
 * filled by initAds from the written app entries, and the suggestion dialog showing the first
 * entry with install and exit buttons. The list and the moreapp string are static, so setUp
 * empties them before each test.
 */
package com.app.more;

import static com.velrenix.unust.intertialadsexitloadingandmoreapp.CrossPromotionTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.os.Looper;
import android.widget.TextView;

import com.lordavia.common.util.StoreLinks;
import com.valrinor.music.dj3d.R;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ConstantTest {

    @Before
    public void setUp() {
        Constant.arrMoreApp.clear();
        Constant.moreapp = "";
    }

    @Test
    public void initAdsFillsListAndDialogSuggestsAnApp() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Constant.showMoreAppDialog(activity);
        // With the list still empty, asking for the dialog shows nothing.
        assertNull(ShadowDialog.getLatestDialog());
        writeApps(activity, app("com.promo.a", "1"), app("com.promo.b", "2"), "{'package_name':'x'}",
                app("com.promo.c", "3"));
        Constant.initAds(activity);
        // initAds finishes its work through the main looper, so the list is only checked after
        // idling it.
        shadowOf(Looper.getMainLooper()).idle();
        // Of the four entries written, only two reach the list.
        assertEquals(2, Constant.arrMoreApp.size());

        Constant.showMoreAppDialog(activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof SuggestProApp && dialog.isShowing());
        // The dialog shows the first listed app, with its package name as the title.
        assertEquals("com.promo.a", ((TextView) dialog.findViewById(R.id.txt_title)).getText().toString());
        assertEquals("about com.promo.a", ((TextView) dialog.findViewById(R.id.txt_des)).getText().toString());
        dialog.findViewById(R.id.btn_install).performClick();
        // Install opens the Play Store web page for the package; nextLink gives no package prefix
        // here, so the intent names no package.
        assertEquals("https://play.google.com/store/apps/details?id=com.promo.a", StoreLinks.nextLink());
        dialog.findViewById(R.id.btn_exit).performClick();
        assertFalse(dialog.isShowing());
    }
}
