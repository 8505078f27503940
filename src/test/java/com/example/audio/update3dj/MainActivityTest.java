/*
 * Drives the music library screen with small WAV files that setUp writes to the app's record
 * folder and to the external Music folder. Each test opens the screen through open, which answers
 * the storage permission request. It then reads the two tabs' lists through their adapters and
 * taps rows, icons and dialog buttons. Tab 0 holds the record folder and tab 1 all songs.
 * Main-looper time passes only in idle, settle and await, so every step that needs posted work or
 * the background filter goes through one of them. Constant.currentDis is static, so each test that
 * needs select mode sets it before the screen starts.
 */
package com.example.audio.update3dj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.app.dj.ListNhacAdapter;
import com.app.dj.Songs;
import com.app.more.Constant;
import com.lordavia.common.FileUtils;
import com.valrinor.music.dj3d.R;
import com.valrinor.musicdj.HostSetup;
import com.valrinor.musicdj.pro3d.AudioToMVActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The music library / track picker, driven with WAV files put on external storage. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * zed and abe are the two record-folder takes that the dialog, ringtone and delete tests look
     * up by path.
     */
    private File zed, abe, song;

    @Before
    public void setUp() throws IOException {
        HostSetup.install();
        // The library's own mode; the mixer sets 0 (select mode) before it opens the library.
        Constant.currentDis = 1;
        File records = FileUtils.getRecordDir(app);
        File music = new File(Environment.getExternalStorageDirectory(), "Music");
        long now = System.currentTimeMillis();
        // 3,725,000 ms is 1 h 2 min 5 s, shown as "01:02:05"; its time is 100 s before now, newer
        // than Abe's 200 s, so Zed comes first in tab 0.
        zed = wav(new File(records, "Zed Take.wav"), 3_725_000, now - 100_000);
        // 65,000 ms is shown as "01:05", with no hour field.
        abe = wav(new File(records, "Abe Take.wav"), 65_000, now - 200_000);
        // Blip lasts 999 ms, under one second, and is expected in neither tab.
        wav(new File(records, "Blip.wav"), 999, now);
        // 59,999 ms is shown as "00:59": the seconds are cut, not rounded.
        song = wav(new File(music, "Dance Song.wav"), 59_999, now);
    }

    @Test
    public void grantedShowsMyAudioNewestFirstAndAllSongs() {
        MainActivity a = open(true);
        // Tab 0 lists only the record folder, newest first, without the sub-second Blip.
        assertEquals(Arrays.asList("Zed Take", "Abe Take"), titles(list(a, 0)));
        List<String> songs = titles(list(a, 1));
        // The order of tab 1 is not asserted, so it is sorted before comparing.
        songs.sort(null);
        assertEquals(Arrays.asList("Abe Take", "Dance Song", "Zed Take"), songs);
    }

    @Test
    public void refusedShowsToastAndEmptyPages() {
        MainActivity a = open(false);
        assertEquals("You should accept permission to continue using application", ShadowToast.getTextOfLatestToast());
        ViewPager pager = a.findViewById(R.id.vpg_audio_activity);
        // On refusal the pager never gets an adapter, so no page views exist.
        assertNull(pager.getAdapter());
        assertEquals(0, pager.getChildCount());
    }

    @Test
    public void durationsFormattedAndOneSecondKept() throws IOException {
        // Exactly 1000 ms is kept and shown as "00:01", so the cut-off lies between 999 and 1000
        // ms.
        wav(new File(Environment.getExternalStorageDirectory(), "Music/One Second.wav"), 1000, 0);
        // A row of the app's audio folder that the media store has no duration for is left out.
        ContentValues noDuration = new ContentValues();
        noDuration.put("_data", wav(new File(FileUtils.getRecordDir(app), "Odd.wav"), 5000, 0).getPath());
        noDuration.put("date_modified", 0);
        // The row goes straight into the media store's audio table and points at a real file, but
        // it has no duration column.
        app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, noDuration);
        MainActivity a = open(true);
        // Odd stays out of tab 0 even though its file is in the record folder.
        assertEquals(Arrays.asList("Zed Take", "Abe Take"), titles(list(a, 0)));
        ListView songs = list(a, 1);
        String[][] shown = {{"Zed Take", "01:02:05"}, {"Abe Take", "01:05"}, {"Dance Song", "00:59"}, {"One Second", "00:01"}};
        for (String[] title : shown) {
            // The title is the assertion message, so a failure names the song; rows are found by
            // their index in the adapter's data.
            assertEquals(title[0], title[1], text(row(songs, titles(songs).indexOf(title[0])), R.id.txv_time));
        }
    }

    @Test
    public void tabsBySwipeAndTapMoveIndicatorAndSearchTarget() {
        MainActivity a = open(true);
        ViewPager pager = a.findViewById(R.id.vpg_audio_activity);
        EditText search = a.findViewById(R.id.edt_search_input);
        pager.beginFakeDrag();
        for (int step = 0; step < 5; step++) {
            // Idling between drag steps lets each move's posted work run, as it would between
            // touch events.
            idle();
            // Five drags of a seventh of the width move the page 5/7 of the way left, past the
            // half, so the pager settles on page 1 once the drag ends.
            pager.fakeDragBy(-pager.getWidth() / 7f);
        }
        pager.endFakeDrag();
        settle(pager);
        assertEquals(1, pager.getCurrentItem());
        assertIndicator(a, 1);
        search.setText("song");
        // The search text filters only the current tab: tab 1 narrows to the song while tab 0
        // keeps both takes.
        await(() -> titles(list(a, 1)).equals(Arrays.asList("Dance Song")));
        assertEquals(2, list(a, 0).getAdapter().getCount());
        search.setText("");
        await(() -> list(a, 1).getAdapter().getCount() == 3);

        // Tapping the record tab header moves the pager back to page 0.
        a.findViewById(R.id.rl_audio).performClick();
        settle(pager);
        assertEquals(0, pager.getCurrentItem());
        assertIndicator(a, 0);
        search.setText("abe");
        await(() -> titles(list(a, 0)).equals(Arrays.asList("Abe Take")));
        // Now tab 0 is filtered while tab 1 keeps its three songs.
        assertEquals(3, list(a, 1).getAdapter().getCount());
    }

    @Test
    public void searchFiltersCaseInsensitivelyAndClearRestores() {
        MainActivity a = open(true);
        // The search icon reveals the search bar.
        a.findViewById(R.id.imv_search).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.rl_search).getVisibility());
        EditText search = a.findViewById(R.id.edt_search_input);
        // Matching ignores case: "zED" finds "Zed Take".
        search.setText("zED");
        await(() -> titles(list(a, 0)).equals(Arrays.asList("Zed Take")));
        search.setText("TAKE");
        // Both takes match "TAKE" and keep their newest-first order.
        await(() -> titles(list(a, 0)).equals(Arrays.asList("Zed Take", "Abe Take")));
        search.setText("xyz");
        await(() -> list(a, 0).getAdapter().getCount() == 0);
        // The clear icon empties the field, and the empty filter restores the full list.
        a.findViewById(R.id.imv_clear).performClick();
        await(() -> titles(list(a, 0)).equals(Arrays.asList("Zed Take", "Abe Take")));
        assertEquals("", search.getText().toString());
    }

    @Test
    public void selectModeTapReturnsPathAndFinishes() throws IOException {
        // 0 puts the screen in select mode, the mode the mixer opens it in.
        Constant.currentDis = 0;
        // A '#' in the name is part of the path, not the start of a URI fragment.
        File hash = wav(new File(Environment.getExternalStorageDirectory(), "Music/Track #1.wav"), 5000, 0);
        MainActivity a = open(true);
        ListView songs = list(a, 1);
        View row = row(songs, titles(songs).indexOf("Track #1"));
        // In select mode the row shows the play icon and hides the menu icon.
        assertEquals(View.VISIBLE, row.findViewById(R.id.imv_play).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.imv_dialog).getVisibility());
        // In select mode a row tap returns the file instead of opening the song dialog.
        row.findViewById(R.id.ll_click_choice).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // The result's data is a URI whose path is the file's absolute path.
        assertEquals(hash.getAbsolutePath(), shadowOf(a).getResultIntent().getData().getPath());
        assertTrue(a.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void saveAsVideoAndShareOpenAudioToMvWithThePath() {
        MainActivity a = open(true);
        for (int button : new int[]{R.id.butSaveAsVideo, R.id.butShare}) {
            // Each button closes its dialog, so every pass opens a new one; position 0 of tab 0 is
            // Zed.
            Dialog dialog = songDialog(a, 0, 0);
            assertEquals(zed.getAbsolutePath(), text(dialog.getWindow().getDecorView(), R.id.tvFileName));
            dialog.findViewById(button).performClick();
            Intent next = shadowOf(a).getNextStartedActivity();
            assertEquals(AudioToMVActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(zed.getAbsolutePath(), next.getStringExtra("EXTRA_AUDIO_PATH"));
            // The save-as-video flag is true only for that button; Share passes false with the
            // same path.
            assertEquals(button == R.id.butSaveAsVideo, next.getBooleanExtra("EXTRA_IS_SAVE_AS_VIDEO", false));
            assertFalse(dialog.isShowing());
        }
    }

    @Test
    public void setAsRingtoneAsksForWriteSettingsThenSetsRowUri() {
        MainActivity a = open(true);
        AppOpsManager ops = app.getSystemService(AppOpsManager.class);
        // MODE_ERRORED denies writing system settings, so the first tap has to ask for that
        // permission.
        shadowOf(ops).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        Dialog dialog = songDialog(a, 0, 0);
        dialog.findViewById(R.id.butSetPhoneRinging).performClick();
        Intent settings = shadowOf(a).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.getAction());
        // The settings screen opens for this package, and no toast appears yet.
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
        assertNull(ShadowToast.getTextOfLatestToast());

        // Once the permission is allowed, the same button sets the ringtone.
        shadowOf(ops).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        dialog.findViewById(R.id.butSetPhoneRinging).performClick();
        // The ringtone is Zed's media store row URI, the audio table URI with its row id appended,
        // not a file path.
        Uri row = Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, String.valueOf(mediaId(zed)));
        assertEquals(row, RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
        assertEquals("Set Ringtone success!!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteAfterConfirmationRemovesFileMediaRowAndEntryNoOnlyCloses() {
        MainActivity a = open(true);
        // Position 1 of tab 0 is Abe, the older take.
        Dialog dialog = songDialog(a, 0, 1);
        // Choosing No only closes the song dialog and leaves the file and the list untouched.
        confirmDelete(dialog, AlertDialog.BUTTON_NEGATIVE);
        assertFalse(dialog.isShowing());
        assertTrue(abe.exists());
        assertEquals(Arrays.asList("Zed Take", "Abe Take"), titles(list(a, 0)));

        dialog = songDialog(a, 0, 1);
        // Yes removes the file, its media store row and the list entry.
        confirmDelete(dialog, AlertDialog.BUTTON_POSITIVE);
        assertFalse(dialog.isShowing());
        assertFalse(abe.exists());
        assertEquals(-1, mediaId(abe));
        assertEquals(Arrays.asList("Zed Take"), titles(list(a, 0)));
        assertEquals("Delete Success!!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteRemovesTheTappedEntryOfItsTabOnly() {
        MainActivity a = open(true);
        List<String> songs = titles(list(a, 1));
        // Dance Song is in Music, not in the record folder, so deleting it from tab 1 leaves tab 0
        // as it was.
        confirmDelete(songDialog(a, 1, songs.indexOf("Dance Song")), AlertDialog.BUTTON_POSITIVE);
        songs.remove("Dance Song");
        assertEquals(songs, titles(list(a, 1)));
        assertEquals(Arrays.asList("Zed Take", "Abe Take"), titles(list(a, 0)));

        EditText search = a.findViewById(R.id.edt_search_input);
        search.setText("abe");
        await(() -> titles(list(a, 0)).equals(Arrays.asList("Abe Take")));
        // With "abe" typed, position 0 of the filtered tab 0 is Abe.
        confirmDelete(songDialog(a, 0, 0), AlertDialog.BUTTON_POSITIVE);
        assertFalse(abe.exists());
        assertEquals(0, list(a, 0).getAdapter().getCount());
        search.setText("");
        // Clearing the filter shows only Zed, so the delete also removed Abe from the unfiltered
        // data.
        await(() -> titles(list(a, 0)).equals(Arrays.asList("Zed Take")));
    }

    @Test
    public void playIconOpensDefaultPlayerThroughFileProviderOrToastsWhenNone() {
        // Both modes run: the select-mode row plays through imv_play, the library row through
        // imv_dialog.
        for (int dis : new int[]{0, 1}) {
            Constant.currentDis = dis;
            MainActivity a = open(true);
            View icon = row(list(a, 0), 0).findViewById(dis == 0 ? R.id.imv_play : R.id.imv_dialog);
            icon.performClick();
            Intent play = shadowOf(a).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, play.getAction());
            assertEquals("audio/*", play.getType());
            // The file is offered through the app's file provider as a content URI, with read
            // permission granted to the player.
            assertEquals("com.valrinor.music.dj3d.provider", play.getData().getAuthority());
            assertTrue(play.getData().getPath().endsWith("/Audios/Zed Take.wav"));
            assertTrue((play.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
            assertNull(ShadowToast.getTextOfLatestToast());
            // With activity checking on, startActivity throws ActivityNotFoundException for an
            // intent nothing resolves; no player is registered, so the app falls back to its
            // toast.
            shadowOf(app).checkActivities(true);
            icon.performClick();
            assertEquals("Device have not player default, please click item to use this song to mixer !!", ShadowToast.getTextOfLatestToast());
            // Checking is switched off and the toast cleared, because the next mode's pass asserts
            // that no toast is shown.
            shadowOf(app).checkActivities(false);
            ShadowToast.reset();
        }
    }

    /** Starts the screen and answers its storage permission request. */
    private MainActivity open(boolean grant) {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The screen asks for permission while it starts: request code 200, read-storage only.
        ShadowActivity.PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
        assertEquals(200, request.requestCode);
        assertEquals(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE), Arrays.asList(request.requestedPermissions));
        if (grant) {
            shadowOf(app).grantPermissions(request.requestedPermissions);
        } else {
            shadowOf(app).denyPermissions(request.requestedPermissions);
        }
        // The grant or denial is recorded first so that permission checks in the callback agree,
        // then the answer is delivered by calling the callback directly.
        a.onRequestPermissionsResult(200, request.requestedPermissions,
                new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        // Idling runs the loading that the answer starts.
        idle();
        return a;
    }

    /** Taps the row in the tab's list and returns the song dialog it opens. */
    private Dialog songDialog(MainActivity a, int tab, int pos) {
        row(list(a, tab), pos).findViewById(R.id.ll_click_choice).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private void confirmDelete(Dialog songDialog, int button) {
        songDialog.findViewById(R.id.btnDelete).performClick();
        // The delete button opens a confirmation alert; button is one of its BUTTON_ constants.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Idling lets the posted deletion and list refresh run.
        idle();
    }

    private static ListView list(Activity a, int tab) {
        return a.findViewById(tab == 0 ? R.id.lv_audio : R.id.lv_nhac);
    }

    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        // Titles come from the adapter's data, so rows not laid out count too, and what is read is
        // the search filter's result.
        for (Songs s : ((ListNhacAdapter) list.getAdapter()).getListData()) {
            titles.add(s.getSongTitle());
        }
        return titles;
    }

    /** The row the list shows for the position, after a layout. */
    private static View row(ListView list, int pos) {
        idle();
        // getChildAt takes an index among the laid-out children, so the position is shifted by the
        // first visible one; a row outside the view gives null.
        return list.getChildAt(pos - list.getFirstVisiblePosition());
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static void assertIndicator(Activity a, int tab) {
        // Exactly one of the two underline views is visible, the one under the current tab.
        assertEquals(tab == 0 ? View.VISIBLE : View.GONE, a.findViewById(R.id.line_audios).getVisibility());
        assertEquals(tab == 1 ? View.VISIBLE : View.GONE, a.findViewById(R.id.line_local).getVisibility());
    }

    /** The media row id of the file, -1 when the media store has none. */
    private long mediaId(File file) {
        try (Cursor c = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_id"}, "_data=?", new String[]{file.getAbsolutePath()}, null)) {
            // An empty cursor gives -1, as after a delete.
            return c.moveToFirst() ? c.getLong(0) : -1;
        }
    }

    /** A WAV of the given length (8 samples a second keeps long ones small). */
    private static File wav(File file, int ms, long modified) throws IOException {
        HostSetup.writeWav(file, 8, HostSetup.tone(8, 1, ms));
        // setUp gives the takes different times so that their newest-first order is fixed.
        file.setLastModified(modified);
        return file;
    }

    /** Runs the pager's page scroll to its end, a frame at a time (the frames drawing would run). */
    private static void settle(ViewPager pager) {
        // 100 frames of 100 ms each give the scroll up to 10 s of looper time.
        for (int frame = 0; frame < 100; frame++) {
            idle();
            // Nothing draws in the test, so computeScroll is called by hand to step the scroller
            // each frame.
            pager.computeScroll();
        }
    }

    private static void idle() {
        // Each call runs 100 ms of main-looper time, including tasks posted with a delay inside
        // it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Idles until the condition holds (the filter works on its own thread), 10 s at most. */
    private static void await(java.util.function.BooleanSupplier condition) {
        // Up to 500 rounds of 20 ms make the 10 s limit; the loop stops at the first round where
        // the condition holds.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            try {
                // The filter thread runs in real time, so a real pause is needed before idling
                // picks up its posted result.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle();
        }
        // Checking once more makes a timeout fail the test.
        assertTrue(condition.getAsBoolean());
    }
}
