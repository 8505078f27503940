/*
 * Robolectric tests of the cross-promotion flows. writeApps places the promoted-apps JSON array in
 * more_apps.json in the files dir, where the promotion code reads it. The tests then start the
 * mixer's MainActivity or call the static entry points and check dialogs, log lines, store links
 * and finishing activities. Static state from the promotion classes is reset before each test, and
 * idle(0) runs the posted main-thread events before any check.
 */
package com.velrenix.unust.intertialadsexitloadingandmoreapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.*;

import com.lordavia.common.util.StoreLinks;
import com.valrinor.music.dj3d.R;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/** The cross-promotion SDK's jobs: start-up ads, the more-apps dialog, the exit ad and the app wall. */
@RunWith(RobolectricTestRunner.class)
public class CrossPromotionTest {
    /**
     * Priorities run 1 to 4 from A to D; the tests pass them in mixed orders.
     */
    private static final String A = app("com.promo.a", "1"), B = app("com.promo.b", "2"),
            C = app("com.promo.c", "3"), D = app("com.promo.d", "4");
    private Activity activity;

    /** One promoted app as the list gives it (named after its package). */
    public static String app(String pkg, String priority) {
        // %1$s fills the package, the info, the name and part of the text, and %2$s the priority,
        // so info is "about <package>" as asserted later.
        return String.format("{'package_name':'%1$s','info':'about %1$s','icon':'file:///none.png',"
                + "'url':'file:///none.png','name':'%1$s','priority':'%2$s'}", pkg, priority);
    }

    /** Writes the promoted-apps list where the SDK stand-in reads it. */
    public static void writeApps(Context context, String... apps) throws Exception {
        Files.write(new File(context.getFilesDir(), "more_apps.json").toPath(),
                ("[" + String.join(",", apps) + "]").getBytes());
    }

    @Before
    public void setUp() {
        // These static fields outlive a test within the JVM; clearing them keeps a loaded exit ad
        // or an earlier dialog from leaking into the next test.
        ExitFullAdsLoading.exitAdLoaded = false;
        DialogConfigMoreAppsAndNativeAds.dialogMoreAppsAndNativeAds = null;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static void idle(long ms) {
        // idleFor runs main-looper tasks due within ms; idle(0) runs only those already due, such
        // as posted ad events.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private boolean startAppAdShown() {
        // The start-app ad counts as shown once its dismiss line has been logged under
        // ExitFullAdsLoading.TAG.
        return ShadowLog.getLogsForTag(ExitFullAdsLoading.TAG).stream()
                .anyMatch(log -> log.msg.equals("onDismissed :start_app"));
    }

    private void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        // Registering the package with the shadow package manager makes installed-app checks see
        // it.
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    private DialogMoreAppsAndNativeAds offer(String... apps) throws Exception {
        writeApps(activity, apps);
        DialogConfigMoreAppsAndNativeAds.loadMoreAppsAndNativeAds(activity);
        return DialogConfigMoreAppsAndNativeAds.dialogMoreAppsAndNativeAds;
    }

    /** The mixer starts analytics and cross-promotion as it opens. */
    private static Activity startMixer() {
        return Robolectric.buildActivity(com.valrinor.musicdj.pro3d.MainActivity.class).setup().get();
    }

    @Test
    public void firstRunShowsStartAppAdAndStoresFlag() throws Exception {
        writeApps(activity, A);
        startMixer();
        idle(0);
        // The first run stores "1" under isFirst and shows the start-app ad instead of a dialog.
        assertEquals("1", activity.getSharedPreferences("iMusicSharesPrefrencesUtil", 0).getString("isFirst", ""));
        assertTrue(startAppAdShown());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void laterRunShowsMoreAppsDialogAndInstallOpensStore() throws Exception {
        // Pre-setting isFirst makes this run count as a later one.
        activity.getSharedPreferences("iMusicSharesPrefrencesUtil", 0).edit().putString("isFirst", "1").commit();
        writeApps(activity, B, A);
        startMixer();
        idle(0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("com.promo.a", ((TextView) dialog.findViewById(R.id.txt_title_app)).getText().toString());
        assertEquals("about com.promo.a", ((TextView) dialog.findViewById(R.id.txt_shortdes_app)).getText().toString());
        dialog.findViewById(R.id.btn_ad_call_to_action).performClick();
        assertFalse(dialog.isShowing());
        // The call-to-action leads to A's Play Store details page.
        assertEquals("https://play.google.com/store/apps/details?id=com.promo.a", StoreLinks.nextLink());
        assertFalse(startAppAdShown());
    }

    @Test
    public void moreAppsOfferSkipsInstalledAppsElseStartAppAd() throws Exception {
        install("com.promo.a");
        // An offer whose only app is installed is no more-app offer.
        assertFalse(offer(A).isMoreApp);
        DialogMoreAppsAndNativeAds dialog = offer(A, B);
        // posApp is the offered app's index in the list: 1 is B, the only app not installed.
        assertTrue(dialog.isMoreApp && dialog.posApp == 1);
        dialog = offer(A, B, C, D);
        // With B, C and D all uninstalled, any of indexes 1..3 passes.
        assertTrue(dialog.isMoreApp && dialog.posApp >= 1);
        install("com.promo.b");
        assertFalse(offer(A, B).isMoreApp);
        install("com.promo.c");
        dialog = offer(A, B, C, D);
        // Only D is still uninstalled, at index 3.
        assertTrue(dialog.isMoreApp && dialog.posApp == 3);
        install("com.promo.d");
        assertFalse(offer(A, B, C, D).isMoreApp);
        // With every app installed, showAds falls back to the start-app ad and shows no dialog.
        DialogConfigMoreAppsAndNativeAds.showAds(activity);
        idle(0);
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(startAppAdShown());
    }

    @Test
    public void exitAdBringsLoadingForOneAndHalfSecondsThenFinishes() {
        // Over a plain activity the exit path finishes at once with no loading dialog.
        ExitFullAdsLoading.showAdsFullExitApps(activity);
        assertTrue(activity.isFinishing());

        activity = startMixer();
        idle(0);
        ExitFullAdsLoading.showAdsFullExitApps(activity);
        idle(0);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof DialogExitAppsLoading && loading.isShowing());
        // At 1400 ms the activity is still open; by 1500 ms the loading dialog is gone and the
        // activity finishes.
        idle(1400);
        assertFalse(activity.isFinishing());
        idle(100);
        assertFalse(loading.isShowing());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void wallListsAppsByPriorityFlagsFirstThreeAndOpensStore() throws Exception {
        // Parsing ends at the entry without "info": com.promo.e never shows.
        writeApps(activity, C, A, D, B, "{'package_name':'x'}", app("com.promo.e", "0"));
        WallActivity wall = Robolectric.buildActivity(WallActivity.class).setup().get();
        ListAdapter apps = ((GridView) wall.findViewById(R.id.grd_view_wall)).getAdapter();
        assertEquals(4, apps.getCount());
        for (int i = 0; i < 4; i++) {
            View cell = apps.getView(i, null, null);
            // Entries were written as C, A, D, B, yet the cells run a to d, in priority order.
            assertEquals("com.promo." + "abcd".charAt(i),
                    ((TextView) cell.findViewById(R.id.txt_app_name)).getText().toString());
            assertEquals(i < 3 ? View.VISIBLE : View.GONE, cell.findViewById(R.id.imv_flag).getVisibility());
        }
        StoreLinks.storeHandles("market://details?id=com.promo.b");
        apps.getView(1, null, null).findViewById(R.id.imv_icon).performClick();
        // The tap on B's icon leads to B's market link, opened in the com.android.vending package.
        assertEquals("com.android.vending market://details?id=com.promo.b", StoreLinks.nextLink());
        wall.findViewById(R.id.btn_back_wall).performClick();
        assertTrue(wall.isFinishing());
    }
}
