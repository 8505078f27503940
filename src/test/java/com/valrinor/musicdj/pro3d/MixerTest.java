package com.valrinor.musicdj.pro3d;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.lordavia.common.widget.WaveFormView;
import com.valrinor.music.dj3d.R;
import com.valrinor.musicdj.HostSetup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The mixer's decks and pads on the engine stand-in, fed click tracks of a known BPM. */
@RunWith(RobolectricTestRunner.class)
public class MixerTest {
    /**
     * Replaced by each setUp call, including the second call in the locked-pads test.
     */
    private MainActivity mixer;

    @Before
    public void setUp() {
        // The choreographer shadow keeps static state, so reset returns it to its defaults before
        // the frame delay is set below.
        ShadowChoreographer.reset();
        mixer = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Frames then take no time, so the 100 ms position ticks keep time (the endless pulse of
        // the more-apps icon would ask for frames without end at that).
        mixer.findViewById(R.id.more_app1).clearAnimation();
        ShadowChoreographer.setFrameDelay(Duration.ZERO);
        // 100 ms lets start-up work posted to the main looper run before the test begins.
        idle(100);
        shadowOf(mixer).getNextStartedActivityForResult(); // the permission request
    }

    /**
     * Moves the paused main looper's clock forward by ms and runs everything that falls due;
     * idle(0) runs only what is already due.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * At 44100 Hz and 120 BPM a click starts every 22050 samples; 8000 ms gives 352800 samples and
     * sixteen clicks.
     */
    private static File clicks(String name, double bpm, int ms) throws IOException {
        return wav(name, HostSetup.clickTrack(44100, bpm, ms));
    }

    /**
     * Written to external storage under the given name; reusing a name overwrites that file.
     */
    private static File wav(String name, short[] samples) throws IOException {
        return HostSetup.writeWav(new File(Environment.getExternalStorageDirectory(), name), 44100, samples);
    }

    /** Answers the library that the mixer started with the file, as its select mode does. */
    private IntentForResult pick(File file) {
        // Takes the oldest start-for-result, which must exist or started.intent throws. The answer
        // carries the bare path, with no scheme, as its data Uri.
        IntentForResult started = shadowOf(mixer).getNextStartedActivityForResult();
        shadowOf(mixer).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse(file.getPath())));
        return started;
    }

    /**
     * idle(0) runs the load and beat analysis posted after the result, so the deck is ready when
     * this returns.
     */
    private void load(int button, File file) {
        view(button).performClick();
        pick(file);
        idle(0);
    }

    /**
     * Down time, event time and meta state are all 0. Dispatching through the view reaches its
     * touch handling as a real gesture would.
     */
    private static void touch(View view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private static void tap(View view) {
        touch(view, ACTION_DOWN, 1, 1);
        touch(view, ACTION_UP, 1, 1);
    }

    private View view(int id) {
        return mixer.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void playA() {
        view(R.id.playBtnA).performClick();
    }

    /**
     * The sync label: the BPM with one decimal, a newline, then the sync string.
     */
    private String sync(String bpm) {
        return bpm + "\n" + mixer.getString(R.string.sync);
    }

    /**
     * Deck A's play position in ms, which follows the engine through the 100 ms ticks.
     */
    private double shown() {
        return ((WaveFormView) view(R.id.waveViewA)).getPlayPosition();
    }

    /** A value that the engine holds for a player of the mixer. */
    private <T> T engine(long playerId, String field) {
        // The engine's players map is keyed by player id; an unknown id gives null, and reading a
        // field from it fails.
        Map<Long, ?> players = getField(getField(mixer, "engine"), "players");
        return getField(players.get(playerId), field);
    }

    private boolean padPlaying(View pad) {
        // padPlayerIds gives the player behind a pad view; a pad with no entry fails when the id
        // is unboxed.
        return engine(((Map<View, Long>) getField(mixer, "padPlayerIds")).get(pad), "playing");
    }

    @Test
    public void loadsTrackOnEachDeckAndOffersLibraryAgainForUnreadableFile() throws IOException {
        // The platter of an empty deck opens the library, just as the add button does.
        tap(view(R.id.playA));
        IntentForResult started = pick(clicks("a.wav", 120, 8000));
        idle(0);
        // Request code 1 is deck A's (deck B's is 2), and the library is started in select mode.
        assertEquals(1, started.requestCode);
        assertEquals(com.example.audio.update3dj.MainActivity.class.getName(), started.intent.getComponent().getClassName());
        assertTrue(started.intent.getBooleanExtra("EXTRA_IS_SELECT", false));
        assertEquals("a.wav", text(R.id.tvTitleA));
        // The remaining time of the 8000 ms track before play.
        assertEquals("-00:08", text(R.id.timeA));
        // The click track's 120 BPM is detected and shown above the sync label.
        assertEquals(sync("120.0"), text(R.id.syncTopA));
        assertTrue(((WaveFormView) view(R.id.waveViewA)).isWaveReady());
        assertTrue(((WaveFormView) view(R.id.rollWaveViewA)).isWaveReady());

        tap(view(R.id.cueB));
        started = pick(clicks("b.wav", 100, 5000));
        idle(0);
        assertEquals(2, started.requestCode);
        assertEquals(sync("100.0"), text(R.id.syncTopB));
        // Another track on deck B, even one that can't be opened, stops and frees the playing one.
        long playingB = getField(mixer, "playerIdB");
        view(R.id.playBtnB).performClick();
        load(R.id.addMusicB, new File("/gone.wav"));
        assertFalse(((Map<Long, ?>) getField(getField(mixer, "engine"), "players")).containsKey(playingB));
        // A plain tone has no beats: no bpm.
        load(R.id.addMusicB, wav("tone.wav", HostSetup.tone(44100, 440, 6000)));
        assertEquals(mixer.getString(R.string.sync), text(R.id.syncTopB));

        File notWav = new File(Environment.getExternalStorageDirectory(), "notes.wav");
        Files.write(notWav.toPath(), "not audio".getBytes());
        for (int deck = 1; deck <= 2; deck++) {
            // A: the file is gone, addToMain fails at once; B: the engine reports LoadError.
            load(deck == 1 ? R.id.addMusicA : R.id.addMusicB, deck == 1 ? new File("/gone.wav") : notWav);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals(mixer.getString(R.string.play_error), ((TextView) dialog.findViewById(R.id.message_title)).getText().toString());
            dialog.findViewById(R.id.message_negative).performClick();
            // The error dialog's negative button reopens the library with that deck's request
            // code.
            assertEquals(deck, shadowOf(mixer).getNextStartedActivityForResult().requestCode);
        }
        // The failed load on deck A left its title empty, where a.wav had been.
        assertEquals("", text(R.id.tvTitleA));
    }

    @Test
    public void playFollowsPositionAndEndOfTrackResetsDeck() throws IOException {
        load(R.id.addMusicA, clicks("a.wav", 120, 3000));
        playA();
        idle(1500);
        // 1500 ms left of 3000 shows as "-00:01", in whole seconds rounded down.
        assertEquals("-00:01", text(R.id.timeA));
        assertEquals(1500, shown(), 1);
        // The platter has turned 150 degrees in 1500 ms of play.
        assertEquals(150f, (float) getField(view(R.id.playA), "degree"), 0);

        // Paused at 1500, the 700 ms stopped add nothing; the next 1000 ms of play reach 2500.
        playA();
        idle(700);
        playA();
        idle(1000);
        assertEquals(2500, shown(), 1);
        // 600 ms more passes the 3000 ms end: the position returns to 0, the full "-00:03" shows
        // and the play button is deselected.
        idle(600);
        assertEquals("-00:03", text(R.id.timeA));
        assertEquals(0, shown(), 0);
        assertFalse(view(R.id.playBtnA).isSelected());
        // Play starts again from 0.
        playA();
        idle(500);
        assertEquals(500, shown(), 1);
    }

    @Test
    public void cueAndHotCuesSetJumpAndRestorePlayState() throws IOException {
        load(R.id.addMusicA, clicks("a.wav", 120, 4000));
        View cue = view(R.id.cueA);
        Map<Integer, Double> markers = getField(view(R.id.waveViewA), "markers");
        // A tap on cue while stopped at 0 sets cue marker 0 there.
        tap(cue);
        assertEquals(0.0, markers.get(0), 0);
        playA();
        idle(1000);
        // Pressing cue while playing at 1000 stops the deck and moves marker 0 to 1000.
        touch(cue, ACTION_DOWN, 1, 1);
        assertFalse(view(R.id.playBtnA).isSelected());
        assertEquals(1000, markers.get(0), 1);
        touch(cue, ACTION_UP, 1, 1);

        playA();
        idle(1000);
        playA();
        // Paused at 2000, holding cue plays from the cue point 1000 and reaches 1500 after 500 ms.
        touch(cue, ACTION_DOWN, 1, 1);
        idle(500);
        assertEquals(1500, shown(), 1);
        // Release stops at 1500; the 500 ms stopped add nothing, and 100 ms of play give 1600.
        touch(cue, ACTION_UP, 1, 1);
        assertFalse(view(R.id.playBtnA).isSelected());
        idle(500);
        playA();
        idle(100);
        assertEquals(1600, shown(), 1);

        // Hot cue 3 (of 8): set at 1600, jump while playing and while stopped.
        View hotCue = view(R.id.layout_loop_a).findViewById(R.id.cue3);
        // A tap on an empty hot cue stores the current 1600 and lights the button.
        tap(hotCue);
        assertTrue(hotCue.isSelected());
        assertEquals(1600, markers.get(3), 1);

        idle(1000);
        // At 2600 a tap jumps back to 1600 and play goes on, so 500 ms later the position is 2100.
        tap(hotCue);
        idle(500);
        assertTrue(view(R.id.playBtnA).isSelected());
        assertEquals(2100, shown(), 1);

        playA();
        // Stopped at 2100, holding the hot cue plays from 1600 for 300 ms to 1900; release stops
        // the deck again.
        touch(hotCue, ACTION_DOWN, 1, 1);
        idle(300);
        assertEquals(1900, shown(), 1);
        touch(hotCue, ACTION_UP, 1, 1);
        assertFalse(view(R.id.playBtnA).isSelected());

        // After btnClear, a tap on the hot cue deletes its marker instead of jumping to it.
        view(R.id.layout_loop_a).findViewById(R.id.btnClear).performClick();
        tap(hotCue);
        assertFalse(hotCue.isSelected());
        assertNull(markers.get(3));
    }

    @Test
    public void loopButtonAndSlipPadLoopBeatsAtTrackBpm() throws IOException {
        View panel = view(R.id.layout_loop_a), loopButton = panel.findViewById(R.id.loopBpm);
        view(R.id.addMusicA).performClick();
        pick(clicks("a.wav", 120, 8000));
        loopButton.performClick();
        // Before idle(0) the analysis has not been delivered, so the deck has no BPM and the loop
        // button does nothing.
        assertFalse("no loop before the analysis", loopButton.isSelected());
        idle(0);
        // If each press halves or doubles the length, six presses down from 1 reach 1/32 in five,
        // eleven up reach 32 in ten, and five down return to 1. The extra press at each end shows
        // the range stops at 1/32 and 32.
        int[] presses = {R.id.loopBpmMinus, 6, R.id.loopBpmAdd, 11, R.id.loopBpmMinus, 5};
        String[] labels = {"1/32", "32", "1"};
        for (int i = 0; i < presses.length; i += 2) {
            for (int n = 0; n < presses[i + 1]; n++) {
                panel.findViewById(presses[i]).performClick();
            }
            assertEquals(labels[i / 2], ((TextView) loopButton).getText().toString());
        }

        // One beat at 120 BPM: from 1200 ms the loop is 1000..1500 ms.
        playA();
        idle(1200);
        loopButton.performClick();
        idle(1600);
        // From 1200 to 1500 takes 300 ms and two 500 ms turns take 1000, so the last 300 ms end at
        // 1300; 8000 − 1300 leaves "-00:06".
        assertEquals(1300, shown(), 1);
        assertEquals("-00:06", text(R.id.timeA));
        loopButton.performClick();
        idle(1000);
        // With the loop off, 1000 ms of straight play from 1300 reach 2300.
        assertEquals(2300, shown(), 1);

        // The slip pad's top right cell held from 2400 ms: 2 beats from 2000 ms.
        view(R.id.loop).performClick();
        panel.findViewById(R.id.btnSlip).performClick();
        idle(100);
        View slip = panel.findViewById(R.id.layoutSlip);
        // 75% across and 10% down fall in the top right cell.
        float x = slip.getWidth() * 0.75f, y = slip.getHeight() * 0.1f;
        touch(slip, ACTION_DOWN, x, y);
        assertTrue(slip.findViewById(R.id.loopBpm2).isSelected());
        idle(1400);
        // 600 ms take play to the loop end at 3000, then back to 2000, and 800 ms more reach 2800.
        assertEquals(2800, shown(), 1);
        touch(slip, ACTION_UP, x, y);
        assertFalse(slip.findViewById(R.id.loopBpm2).isSelected());
        idle(400);
        // Release leaves play where the loop had it, so 400 ms more give 3200.
        assertEquals(3200, shown(), 1);
    }

    @Test
    public void tempoSyncAndMixerValuesReachEngine() throws IOException {
        load(R.id.addMusicA, clicks("a.wav", 100, 8000));
        load(R.id.addMusicB, clicks("b.wav", 108, 8000));
        SeekBar tempoA = (SeekBar) view(R.id.tempoASeekBar);
        // Progress 1000 plays deck A 1.32 times as fast: 1000 ms move 1320 ms, and 100 BPM reads
        // 132.0.
        tempoA.setProgress(1000);
        playA();
        idle(1000);
        assertEquals(1320, shown(), 1);
        assertEquals(sync("132.0"), text(R.id.syncTopA));

        // A long click on sync returns the tempo to the middle, 500, which is normal speed: 1000
        // ms from 1320 reach 2320.
        view(R.id.syncTopA).performLongClick();
        idle(1000);
        assertEquals(500, tempoA.getProgress());
        assertEquals(sync("100.0"), text(R.id.syncTopA));
        assertEquals(2320, shown(), 1);

        // A click syncs to deck B's 108: progress 625, speed 1.08, and 1000 ms from 2320 reach
        // 3400. So progress p gives a speed of 1 + 0.32·(p − 500)/500.
        view(R.id.syncTopA).performClick();
        idle(1000);
        // Sync while playing keeps one position tick going, not a second one beside it.
        int ticks = 0;
        // Walks the main looper's pending messages through their internal mMessages and next
        // fields, counting the playbackHandler messages with what 1, the position tick.
        for (Message m = getField(Looper.getMainLooper().getQueue(), "mMessages"); m != null; m = getField(m, "next")) {
            ticks += m.getTarget() == getField(mixer, "playbackHandler") && m.what == 1 ? 1 : 0;
        }
        assertEquals(1, ticks);
        assertEquals(sync("108.0"), text(R.id.syncTopA));
        assertEquals(625, tempoA.getProgress());
        assertEquals(3400, shown(), 1);

        ((SeekBar) view(R.id.volABSeekBar)).setProgress(735);
        // 735 on the crossfader bar reaches the engine as 73, a tenth with the remainder dropped.
        assertEquals(73, (int) getField(getField(mixer, "engine"), "crossfader"));
        int[][] sliders = {{R.id.volSeekBar, 400}, {R.id.eqLowSeekBar, 1000}, {R.id.eqMidSeekBar, 0}, {R.id.eqHighSeekBar, 250}};
        for (int[] slider : sliders) {
            ((SeekBar) view(R.id.layout_eq_a).findViewById(slider[0])).setProgress(slider[1]);
        }
        ((SeekBar) view(R.id.layout_eq_b).findViewById(R.id.eqMidSeekBar)).setProgress(750);
        long deckA = getField(mixer, "playerIdA"), deckB = getField(mixer, "playerIdB");
        // Volume 400 becomes 40 in the same way.
        assertEquals(40, (int) engine(deckA, "volume"));
        float[] eqA = engine(deckA, "eq");
        // EQ gain from progress p is p/500 below the middle with a floor of 0.01 (0 gives 0.01,
        // 250 gives 0.5), and 1 + 9·(p − 500)/500 above it (750 gives 5.5, 1000 gives 10). Indices
        // 1-3 are low, mid and high.
        assertEquals(10f, eqA[1], 1e-4);
        assertEquals(0.01f, eqA[2], 1e-4);
        assertEquals(0.5f, eqA[3], 1e-4);
        assertEquals(5.5f, ((float[]) engine(deckB, "eq"))[2], 1e-4);
    }

    @Test
    public void rollingWaveBeatLinesStayOnTheBeats() throws IOException {
        // 128 BPM: a beat every 468.75 ms, 23.4375 columns at 50 columns a second.
        load(R.id.addMusicA, clicks("a.wav", 128, 30000));
        WaveFormView roll = (WaveFormView) view(R.id.rollWaveViewA);
        // Places 20000 ms, mid-track, at the roll view's centre column.
        roll.setPlayPosition(20000);
        List<Float> lines = new ArrayList<>();
        // A Canvas that only records calls: a drawRect exactly 2 wide is taken as a beat line,
        // centred at left + 1.
        roll.draw(new Canvas(Bitmap.createBitmap(roll.getWidth(), roll.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawRect(float left, float top, float right, float bottom, Paint paint) {
                if (right - left == 2) lines.add(left + 1);
            }
        });
        assertTrue(lines.size() > 2);
        for (float x : lines) {
            // Column x stands for 20000 + 20·(x − width/2) ms, at 20 ms a column. Its offset
            // within a beat must be within 25 ms of a beat line, a little over one column.
            double beat = ((x + 1000 - roll.getWidth() / 2) * 20.0) % 468.75;
            assertTrue(x + ": " + beat, beat < 25 || beat > 468.75 - 25);
        }
    }

    @Test
    public void platterJogSeeksTenMillisecondsPerDegree() throws IOException {
        load(R.id.addMusicA, clicks("a.wav", 120, 4000));
        View platter = view(R.id.playA);
        float cx = platter.getWidth() / 2f, cy = platter.getHeight() / 2f;
        playA();
        idle(1000);
        // A quarter turn clockwise: from the right edge to the bottom.
        touch(platter, ACTION_DOWN, platter.getWidth(), cy);
        touch(platter, ACTION_MOVE, cx, platter.getHeight());
        touch(platter, ACTION_UP, cx, platter.getHeight());
        idle(100);
        assertEquals(1900, shown(), 1);
        // 2100 ms left shows as "-00:02".
        assertEquals("-00:02", text(R.id.timeA));
        // Nothing was started for a result, so the drag was not handled as a tap.
        assertNull("a drag is no tap", shadowOf(mixer).getNextStartedActivityForResult());
        idle(500);
        // Play then goes on: 500 ms more give 2400.
        assertEquals(2400, shown(), 1);
    }

    @Test
    public void fxPadSendsValuesWhileTouchedAndTurnsOffOnReleaseUnlessLocked() throws IOException {
        load(R.id.addMusicA, clicks("a.wav", 120, 4000));
        long deckA = getField(mixer, "playerIdA");
        view(R.id.fx).performClick();
        idle(0);
        View panel = view(R.id.layout_fx_a), pad = panel.findViewById(R.id.fxValue);
        Spinner type = panel.findViewById(R.id.fxType);
        assertEquals(mixer.getResources().getStringArray(R.array.fx_types).length, type.getCount());
        type.setSelection(2);
        idle(0);
        // The spinner position reaches the engine unchanged as the fx type.
        assertEquals(2, (int) engine(deckA, "fxType"));

        touch(pad, ACTION_DOWN, pad.getWidth() / 4f, pad.getHeight() / 4f);
        assertTrue(engine(deckA, "fxOn"));
        // fxValue follows the touch height: a quarter down gives 75 and nine tenths down gives 10,
        // i.e. 100·(1 − y/height), while the move in x does not change this.
        assertEquals(75, (int) engine(deckA, "fxValue"));
        touch(pad, ACTION_MOVE, pad.getWidth() / 2f, pad.getHeight() * 0.9f);
        assertEquals(10, (int) engine(deckA, "fxValue"));
        touch(pad, ACTION_UP, pad.getWidth() / 2f, pad.getHeight() * 0.9f);
        // Release turns the effect off.
        assertFalse(engine(deckA, "fxOn"));

        panel.findViewById(R.id.fx_lock).performClick();
        tap(pad);
        // With the lock on, the release at the end of a tap leaves the effect on; unlocking turns
        // it off.
        assertTrue(engine(deckA, "fxOn"));
        panel.findViewById(R.id.fx_lock).performClick();
        assertFalse(engine(deckA, "fxOn"));
    }

    @Test
    public void samplePadsPlayOnceLoopAndStop() {
        View pad = view(R.id.pad1);
        pad.performClick();
        assertTrue(padPlaying(pad));
        idle(600);
        assertFalse("a 500 ms sample plays once", padPlaying(pad));

        // A long press selects the pad and loops it: it is still playing after 1200 ms, more than
        // twice its 500 ms sample.
        pad.performLongClick();
        assertTrue(pad.isSelected());
        idle(1200);
        assertTrue("a long-pressed pad loops", padPlaying(pad));
        // A click on a looping pad stops it and clears the selection.
        pad.performClick();
        assertFalse(pad.isSelected());
        assertFalse(padPlaying(pad));
    }

    @Test
    public void lockedPadsAskForRatingAndOpenWhenRated() {
        // commit writes synchronously, and setUp then rebuilds the mixer so it starts with the
        // unrated state.
        mixer.getSharedPreferences("PRE_DEFAULT", Context.MODE_PRIVATE).edit().putBoolean("KEY_IS_COMMENTED", false).commit();
        setUp();
        View pad = view(R.id.pad10);
        assertEquals(View.VISIBLE, view(R.id.lock10).getVisibility());
        // A locked pad does not play; it asks for a rating in a dialog instead.
        pad.performClick();
        assertFalse(padPlaying(pad));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(mixer.getString(R.string.dlg_rate_lock), ((TextView) dialog.findViewById(R.id.message_title)).getText().toString());

        // The positive button starts an activity whose data string holds the app's package name,
        // and the locks on pads 4, 6, 10 and 12 are then hidden.
        dialog.findViewById(R.id.message_positive).performClick();
        idle(0);
        assertTrue(shadowOf(mixer).getNextStartedActivity().getDataString().contains(mixer.getPackageName()));
        for (int lock : new int[]{R.id.lock4, R.id.lock6, R.id.lock10, R.id.lock12}) {
            assertEquals(View.GONE, view(lock).getVisibility());
        }
        // Once unlocked, the same pad plays.
        pad.performClick();
        assertTrue(padPlaying(pad));
    }

    @Test
    public void waveSwitchPanelTogglesAndBack() throws IOException {
        load(R.id.addMusicA, clicks("a.wav", 120, 12000));
        load(R.id.addMusicB, clicks("b.wav", 120, 20000));
        // switchWaveSmall hides the rolling wave.
        view(R.id.switchWaveSmall).performClick();
        assertEquals(View.GONE, view(R.id.rlRollWaveView).getVisibility());
        idle(0);
        // The full wave holds the whole track: its middle is mid-track, its right edge the end.
        for (int[] deck : new int[][]{{R.id.waveViewA, 12000}, {R.id.waveViewB, 20000}}) {
            WaveFormView wave = (WaveFormView) view(deck[0]);
            int width = wave.getWidth();
            // A tap at the middle seeks to half the track (6000 of 12000, 10000 of 20000).
            // Position × fps / 1000 lands back on the middle column, so fps is the number of
            // columns per second that fits the whole track in the width.
            touch(wave, ACTION_DOWN, width / 2f, 1);
            touch(wave, ACTION_UP, width / 2f, 1);
            assertEquals(deck[1] / 2.0, wave.getPlayPosition(), 50);
            assertEquals(width / 2.0, wave.getPlayPosition() * wave.getFps() / 1000, 1);
            // An UP on its own at the last column seeks to the track's end, within 100 ms.
            touch(wave, ACTION_UP, width - 1, 1);
            assertEquals(deck[1], wave.getPlayPosition(), 100);
        }
        view(R.id.switchWaveBig).performClick();
        assertEquals(View.GONE, view(R.id.llFullWaveView).getVisibility());

        int[][] panels = {{R.id.eq, R.id.layout_eq_a, R.id.layout_eq_b}, {R.id.fx, R.id.layout_fx_a, R.id.layout_fx_b},
                {R.id.loop, R.id.layout_loop_a, R.id.layout_loop_b}};
        // Each panel button shows its A and B panels, selects only itself, hides the other panels
        // and hides midRl.
        for (int[] opened : panels) {
            view(opened[0]).performClick();
            for (int[] panel : panels) {
                int shown = panel == opened ? View.VISIBLE : View.GONE;
                assertEquals(shown, view(panel[1]).getVisibility());
                assertEquals(shown, view(panel[2]).getVisibility());
                assertEquals(panel == opened, view(panel[0]).isSelected());
            }
            assertEquals(View.GONE, view(R.id.midRl).getVisibility());
        }
        // A second click on the open panel's button closes it and brings midRl back.
        view(R.id.loop).performClick();
        assertEquals(View.GONE, view(R.id.layout_loop_a).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.midRl).getVisibility());

        // Back finishes the mixer.
        mixer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(mixer.isFinishing());
    }
}
