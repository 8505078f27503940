/*
 * Robolectric tests that drive the mixer screen. Each test loads a generated tone onto deck A
 * through the library screen, records it at half volume, and then either cancels or saves through
 * RecordSaveDialog. Tests that save go on to exercise the AudioDetailDialog shown for the take.
 * The helpers must run in order: loadDeckA, then take, then save. Writing and converting the take
 * happen off the main thread, so save polls the main looper until the detail dialog appears. The
 * tests check the WAV header and samples, the library's listing, playback progress, ringtone
 * setting, the share and video intents, deletion, and progress scaling on a long track.
 */
package com.valrinor.musicdj.pro3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lordavia.common.FileUtils;
import com.lordavia.common.widget.AdProgressDialog;
import com.lordavia.common.widget.AudioDetailDialog;
import com.lordavia.common.widget.RecordSaveDialog;
import com.valrinor.music.dj3d.R;
import com.valrinor.musicdj.HostSetup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Recording the mix on the mixer, saving it, and the actions of the dialog that shows the take.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordMixTest {
    /**
     * Sample rate for both the source WAV and the header check; 1.5 s at this rate is 66150
     * frames.
     */
    private static final int RATE = 44100;
    /**
     * Samples written to Music/tone.wav and later compared one by one against the recorded left
     * channel.
     */
    private final short[] tone = HostSetup.tone(RATE, 440, 3000);
    private MainActivity mixer;
    /**
     * Set by take; the largest frame count a take may hold is recordedMs * RATE / 1000.
     */
    private long recordedMs;

    @Before
    public void setUp() {
        HostSetup.install();
        // Permissions are granted before the activity is built, so the mixer starts with storage
        // and recording access.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        // setup() runs the activity through create, start and resume, so its views can be clicked
        // at once.
        mixer = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Advances the main looper's clock and runs tasks due in that window; idle(0) runs only those
     * already due.
     */
    private static void idle(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void click(int id) {
        mixer.findViewById(id).performClick();
    }

    /** An empty deck A's play button opens the library; its answer loads the tone there. */
    private void loadDeckA() throws Exception {
        // This file's path comes back as the picker result's data, which is how deck A gets the
        // track.
        File track = HostSetup.writeWav(new File(Environment.getExternalStorageDirectory(), "Music/tone.wav"), RATE, tone);
        click(R.id.playBtnA);
        // The play click on an empty deck starts the library screen instead of playing.
        Intent pick = shadowOf(mixer).getNextStartedActivity();
        assertEquals(com.example.audio.update3dj.MainActivity.class.getName(), pick.getComponent().getClassName());
        // Delivers the result as if the library screen had returned the file; idle(0) runs the
        // loading the mixer posts.
        shadowOf(mixer).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse(track.getPath())));
        idle(0);
    }

    /**
     * Deck A at half volume plays while ms are recorded; stopping offers the save dialog. The host
     * clock may run a frame on past ms: recordedMs is how long the record button was on.
     */
    private RecordSaveDialog take(int ms) {
        ((SeekBar) mixer.findViewById(R.id.layout_eq_a).findViewById(R.id.volSeekBar)).setProgress(500);
        // Volume is set before play, so every recorded sample is already scaled by one half.
        click(R.id.playBtnA);
        // The clock is read before the first record click, so recordedMs covers the whole time the
        // button was on, including any extra frame.
        long start = SystemClock.uptimeMillis();
        click(R.id.record);
        // The looper's advancing clock is what gives the take its length; no real time passes.
        idle(ms);
        click(R.id.record);
        recordedMs = SystemClock.uptimeMillis() - start;
        // The second record click stops the take and shows the save dialog, which is then the
        // latest dialog.
        return (RecordSaveDialog) ShadowDialog.getLatestDialog();
    }

    /** Records 1.5 s, saves it under the offered name and waits for the dialog on the saved file. */
    private AudioDetailDialog saved() throws Exception {
        loadDeckA();
        return save(take(1500));
    }

    /** Save, then the engine's write and the conversion on the app's thread pool. */
    private static AudioDetailDialog save(RecordSaveDialog dialog) throws Exception {
        // Tapping save starts the engine's write; the detail dialog only shows after work on the
        // thread pool posts back.
        dialog.findViewById(R.id.record_save).performClick();
        // Up to 500 rounds of 20 ms of real sleep (about 10 s), with idle(0) each time to run
        // callbacks posted from the pool; the loop stops as soon as the detail dialog is the
        // latest.
        for (int i = 0; i < 500 && !(ShadowDialog.getLatestDialog() instanceof AudioDetailDialog); i++) {
            Thread.sleep(20);
            idle(0);
        }
        // If the detail dialog never appears, this cast fails on the still-latest dialog.
        return (AudioDetailDialog) ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        // Looks the id up under the dialog's content view.
        return text(dialog.findViewById(android.R.id.content), id);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void recordedMixIsSavedAsWavAndShown() throws Exception {
        loadDeckA();
        RecordSaveDialog save = take(1500);
        String offered = ((EditText) save.findViewById(R.id.record_name)).getText().toString();
        // The offered name is the app name, an underscore, four digits and then five
        // dash-separated two-digit groups.
        assertTrue(offered, offered.matches(mixer.getString(R.string.app_name_common) + "_\\d{4}(-\\d\\d){5}"));
        File wav = new File(FileUtils.getRecordDir(mixer), offered + ".wav");
        // A copy-on-write list, because the listener may add to it on a pool thread while the test
        // thread reads it.
        List<ShadowMediaPlayer> pooled = new CopyOnWriteArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            // Only players created off the main thread are kept, so pooled.get(0) is the one that
            // read the take's duration.
            if (Looper.myLooper() != Looper.getMainLooper()) pooled.add(shadow);
        });
        // save waits for the detail dialog, whose file name must be the full path of the offered
        // name plus .wav.
        assertEquals(wav.getAbsolutePath(), text(save(save), R.id.tvFileName));
        // The player that read the take's duration on the thread pool is released.
        for (int i = 0; i < 100 && pooled.get(0).getState() != ShadowMediaPlayer.State.END; i++) {
            Thread.sleep(10);
        }
        assertEquals(ShadowMediaPlayer.State.END, pooled.get(0).getState());

        // Reads the standard 44-byte WAV header in little-endian order: channel count at offset
        // 22, sample rate at 24 and data byte count at 40.
        ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(wav.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(2, b.getShort(22));
        assertEquals(RATE, b.getInt(24));
        // Each frame holds two 16-bit samples, so it is 4 bytes; e.g. 265420 data bytes give 66355
        // frames.
        int frames = b.getInt(40) / 4;
        // A 1516 ms take may hold 66150 to 66855 frames.
        assertTrue(frames + " frames", frames >= RATE * 3 / 2 && frames <= recordedMs * RATE / 1000);
        // Starts at frame 1 because each frame may match the tone one frame earlier. Left samples
        // sit at 44 + 4f and right samples 2 bytes after.
        for (int f = 1; f < RATE * 3 / 2; f++) {
            short left = b.getShort(44 + f * 4);
            assertEquals(left, b.getShort(46 + f * 4));
            // The deck played from its start at half volume (to within the frame rounding).
            assertTrue("frame " + f, left == Math.round(tone[f] * 0.5f) || left == Math.round(tone[f - 1] * 0.5f));
        }
    }

    @Test
    public void cancelDropsTakeAndFailedSaveToasts() throws Exception {
        loadDeckA();
        // Cancelling must leave the record folder empty.
        take(500).findViewById(R.id.record_cancel).performClick();
        idle(0);
        assertEquals(0, FileUtils.getRecordDir(mixer).list().length);

        // The name "no/such/folder" points into subfolders that do not exist, so writing the take
        // fails.
        RecordSaveDialog save = take(500);
        ((EditText) save.findViewById(R.id.record_name)).setText("no/such/folder");
        save.findViewById(R.id.record_save).performClick();
        idle(0);
        assertEquals(mixer.getString(R.string.save_failed), ShadowToast.getTextOfLatestToast());
        // After the failure, no ad progress dialog may be left showing.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog instanceof AdProgressDialog && dialog.isShowing());
        }
        // The failed save leaves nothing behind either.
        assertEquals(0, FileUtils.getRecordDir(mixer).list().length);
    }

    @Test
    public void savedRecordingIsInLibraryMyAudio() throws Exception {
        AudioDetailDialog dialog = saved();
        String path = text(dialog, R.id.tvFileName);
        dialog.dismiss();
        // Deck B is empty, so its play button opens the library as deck A's did.
        click(R.id.playBtnB);
        Intent pick = shadowOf(mixer).getNextStartedActivity();
        // The library is built from the very intent the mixer started.
        com.example.audio.update3dj.MainActivity library =
                Robolectric.buildActivity(com.example.audio.update3dj.MainActivity.class, pick).setup().get();
        // Hands the library a granted read permission for request code 200, so it lists the audio.
        library.onRequestPermissionsResult(200, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        idle(0);
        ListView myAudio = library.findViewById(R.id.lv_audio);
        // Only the saved take is listed here, although tone.wav also sits in Music.
        assertEquals(1, myAudio.getAdapter().getCount());
        View row = myAudio.getAdapter().getView(0, null, myAudio);
        assertEquals(new File(path).getName().replace(".wav", ""), text(row, R.id.name_songs));
        // The 1.5 s take shows as 00:01, so the time is cut to whole seconds.
        assertEquals("00:01", text(row, R.id.txv_time));
        // Tapping the row returns the take's path as the library's result.
        row.findViewById(R.id.ll_click_choice).performClick();
        assertEquals(path, shadowOf(library).getResultIntent().getData().getPath());
    }

    @Test
    public void playShowsProgressAndCompletion() throws Exception {
        AudioDetailDialog dialog = saved();
        // Before playing, the remaining time shows the whole take, cut to whole seconds.
        assertEquals("-00:01", text(dialog, R.id.tvAudioTime));
        dialog.findViewById(R.id.ibPlay).performClick();
        // About 600 ms into a take of roughly 1.5 s, the bar on a 0–1000 scale sits near 400.
        idle(600);
        SeekBar progress = dialog.findViewById(R.id.sbProgress);
        assertTrue(progress.getProgress() > 300 && progress.getProgress() < 450);
        // About 0.9 s are left, which shows as -00:00.
        assertEquals("-00:00", text(dialog, R.id.tvAudioTime));
        idle(1000);
        // After 1.6 s in all, playback is complete, so the bar is at its maximum.
        assertEquals(1000, progress.getProgress());
        assertEquals("00:01", text(dialog, R.id.tvCurrentTime));
        assertEquals("-00:00", text(dialog, R.id.tvAudioTime));
    }

    @Test
    public void setAsRingtoneAsksForSettingsThenSetsIt() throws Exception {
        AudioDetailDialog dialog = saved();
        // With the app op errored, writing system settings is refused, so the tap sends the user
        // to the settings screen.
        writeSettings(AppOpsManager.MODE_ERRORED);
        dialog.findViewById(R.id.butSetPhoneRinging).performClick();
        // The start is read from the application's shadow, not the mixer's.
        Intent settings = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.getAction());
        assertTrue(dialog.isShowing());
        // Nothing is set while the permission is missing.
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(mixer, RingtoneManager.TYPE_RINGTONE));

        // Once the op is allowed, the same tap sets the ringtone, closes the dialog and toasts.
        writeSettings(AppOpsManager.MODE_ALLOWED);
        dialog.findViewById(R.id.butSetPhoneRinging).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(mixer.getString(R.string.set_phone_ringing_succeed), ShadowToast.getTextOfLatestToast());
        String path = text(dialog, R.id.tvFileName);
        String name = new File(path).getName();
        // The title is the file name without ".wav", its last 4 characters.
        assertRingtone(name.substring(0, name.length() - 4), "audio/wav");
    }

    /** Whether the app may write system settings (Settings.System.canWrite). */
    private void writeSettings(int mode) {
        // Sets the write-settings app op for this process's uid and package.
        shadowOf(mixer.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), mixer.getPackageName(), mode);
    }

    /** The default ringtone is a media row with this title and type, flagged as a ringtone. */
    private void assertRingtone(String title, String mimeType) {
        // Follows the default ringtone URI to its media row and checks its columns.
        Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(mixer, RingtoneManager.TYPE_RINGTONE);
        try (Cursor row = mixer.getContentResolver().query(ringtone, null, null, null, null)) {
            assertTrue(row.moveToFirst());
            assertEquals(title, row.getString(row.getColumnIndex("title")));
            assertEquals(mimeType, row.getString(row.getColumnIndex("mime_type")));
            assertEquals(1, row.getInt(row.getColumnIndex("is_ringtone")));
        }
    }

    @Test
    public void shareAndSaveAsVideoOpenAudioToMv() throws Exception {
        // The take is played first so the last check can show that leaving paused it.
        AudioDetailDialog dialog = saved();
        String path = text(dialog, R.id.tvFileName);
        dialog.findViewById(R.id.ibPlay).performClick();
        // Share must send the flag false and Save as video true. The default passed for a missing
        // extra is the opposite of each expected value, so a missing extra fails.
        int[] buttons = {R.id.butShare, R.id.butSaveAsVideo};
        for (int i = 0; i < 2; i++) {
            dialog.findViewById(buttons[i]).performClick();
            Intent next = shadowOf(mixer).getNextStartedActivity();
            assertEquals(AudioToMVActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(i == 1, next.getBooleanExtra("EXTRA_IS_SAVE_AS_VIDEO", i == 0));
            assertEquals(path, next.getStringExtra("EXTRA_AUDIO_PATH"));
        }
        // Leaving for the next screen paused the playback.
        int shownAt = ((SeekBar) dialog.findViewById(R.id.sbProgress)).getProgress();
        // If playback were still running, 500 ms more would move the bar.
        idle(500);
        assertEquals(shownAt, ((SeekBar) dialog.findViewById(R.id.sbProgress)).getProgress());
    }

    @Test
    public void deleteRemovesFileAndToasts() throws Exception {
        AudioDetailDialog dialog = saved();
        File file = new File(text(dialog, R.id.tvFileName));
        dialog.findViewById(R.id.btnDelete).performClick();
        assertFalse(dialog.isShowing());
        // The file must be gone from disk as well as the dialog closed.
        assertFalse(file.exists());
        assertEquals(mixer.getString(R.string.delete_succeed, file.getName()), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ringtoneTitleAndTypeFollowSuffix() throws Exception {
        File music = new File(Environment.getExternalStorageDirectory(), "Music");
        // The dialog is only a vehicle for calling saveAsRingtone directly; x.wav is never
        // created.
        AudioDetailDialog dialog = new AudioDetailDialog(mixer, 2, new File(music, "x.wav").getPath(), null);
        // The title is the file name up to the first occurrence of the suffix.
        String[][] cases = {{"mix.m4a", "mix", "audio/mp4a-latm"}, {"song.mp3.mp3", "song", "audio/mp3"}};
        // Each case creates an empty file and makes it the ringtone, then checks the title and
        // type.
        for (String[] c : cases) {
            File file = new File(music, c[0]);
            file.getParentFile().mkdirs();
            file.createNewFile();
            dialog.saveAsRingtone(file.getPath());
            assertRingtone(c[1], c[2]);
        }
        // Another suffix changes nothing.
        File ogg = new File(music, "clip.ogg");
        ogg.createNewFile();
        // Toasts are cleared so that a null latest toast proves this call showed none.
        ShadowToast.reset();
        dialog.saveAsRingtone(ogg.getPath());
        assertNull(ShadowToast.getLatestToast());
        // The ringtone is still the previous case's.
        assertRingtone("song", "audio/mp3");
    }

    @Test
    public void seekAndProgressScaleOnLongTrack() throws Exception {
        // 40 minutes at 100 samples/s: duration × progress passes Integer.MAX_VALUE.
        File file = HostSetup.writeWav(new File(Environment.getExternalStorageDirectory(), "long.wav"), 100, new short[240000]);
        // 240000 samples at 100 per second last 2400 s; the duration in ms times 900 is 2.16
        // billion, past 2147483647.
        AudioDetailDialog dialog = new AudioDetailDialog(mixer, 1, file.getPath(), null);
        dialog.show();
        SeekBar bar = dialog.findViewById(R.id.sbProgress);
        bar.setProgress(900);
        // setProgress alone does not call the touch callbacks, so the stop-tracking call that
        // seeks is made by hand.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        dialog.findViewById(R.id.ibPlay).performClick();
        idle(0);
        // 900 of 1000 is 0.9 × 2400 s = 2160 s, which is 36:00, leaving 04:00.
        assertEquals("36:00", text(dialog, R.id.tvCurrentTime));
        assertEquals("-04:00", text(dialog, R.id.tvAudioTime));
        // Playing from the seek point keeps the bar at 900, so mapping the position back also
        // scales without overflow.
        assertEquals(900, bar.getProgress());
    }
}
