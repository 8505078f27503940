/*
 * Robolectric tests of the video screen. setUp writes a clip, opens the screen on its path and
 * gives the VideoView a 5 s duration. prepare then hands the screen's prepared listener a player
 * whose start also starts the VideoView, so play and pause show up in the shadow's state. The
 * tests advance the main looper's clock to check the seek bar, the time labels, the icon and the
 * two-second hiding of the controls. They also check the share list and its chooser, and the back
 * button.
 */
package com.valrinor.musicdj.pro3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.valrinor.music.dj3d.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.time.Duration;

/** The video screen: playback controls, share and back (delete is in VideoListActivityTest). */
@RunWith(RobolectricTestRunner.class)
public class VideoDetailActivityTest {
    private File file;
    private VideoDetailActivity activity;
    private VideoView video;

    @Before
    public void setUp() throws Exception {
        // Creates clip.mp4 with the helper from VideoListActivityTest.
        file = VideoListActivityTest.video("clip.mp4", 1000L);
        Intent intent = new Intent().putExtra("EXTRA_VIDEO_PATH", file.getPath());
        activity = Robolectric.buildActivity(VideoDetailActivity.class, intent).setup().get();
        video = activity.findViewById(R.id.videoView);
        // The screen must have passed the intent's path to the VideoView.
        assertEquals(file.getPath(), shadowOf(video).getVideoPath());
        // Sets the duration on the VideoView's shadow.
        shadowOf(video).setDuration(5000);
    }

    /** The VideoView gets ready: its own 5 s player is handed to the screen's listener. */
    private void prepare() {
        // The screen only starts playing once its prepared listener runs, so prepare must come
        // first in each playback test.
        shadowOf(video).getOnPreparedListener().onPrepared(new MediaPlayer() {
            @Override
            public void start() {
                video.start(); // on a device the VideoView plays what its player plays
            }

            @Override
            public int getDuration() {
                // The bar's maximum and the end time are taken from this player's 5000 ms.
                return 5000;
            }
        });
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * The bottom bar, the top bar and the play button must share one visibility, which is
     * returned.
     */
    private int controls() {
        int shown = activity.findViewById(R.id.llBottomControlView).getVisibility();
        assertEquals(shown, activity.findViewById(R.id.llTop).getVisibility());
        assertEquals(shown, activity.findViewById(R.id.ivPlay).getVisibility());
        return shown;
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int playIcon() {
        // The resource id the play button's drawable was made from, which tells play from pause.
        return shadowOf(((ImageView) activity.findViewById(R.id.ivPlay)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void playsShowsTimeAndSeekBarAndHidesControlsAfterTwoSecondsUntilTapped() {
        prepare();
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
        assertEquals("00:05", text(R.id.tvEndTime));
        SeekBar seekBar = activity.findViewById(R.id.sbProgress);
        assertEquals(5000, seekBar.getMax());

        // The seek happens while the controls show; after 1 s the bar and start time report 3000
        // ms.
        video.seekTo(3000);
        idle(1000);
        assertEquals(3000, seekBar.getProgress());
        assertEquals("00:03", text(R.id.tvStartTime));
        assertEquals(View.VISIBLE, controls());
        // 2.1 s after preparing, the controls are hidden.
        idle(1100);
        assertEquals(View.GONE, controls());

        // A tap (ACTION_UP) brings the controls back and restarts the two-second hiding.
        video.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        assertEquals(View.VISIBLE, controls());
        idle(2100);
        assertEquals(View.GONE, controls());
    }

    @Test
    public void keepsControlsAtTheEndAndPlayButtonToggles() {
        prepare();
        idle(1000);
        // The playback is stopped before the completion callback, as a player is when it reaches
        // the end.
        video.stopPlayback(); // the player stops at the end of the video
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        idle(3000);
        // At the end, the controls stay up even after 3 s.
        assertEquals(View.VISIBLE, controls());
        assertEquals("00:05", text(R.id.tvStartTime));
        assertEquals(R.drawable.ic_play, playIcon());

        // Play again from the start: bar and time reset, controls fade as while playing.
        activity.findViewById(R.id.ivPlay).performClick();
        // A play click after completion starts again from 0.
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
        assertEquals(0, ((SeekBar) activity.findViewById(R.id.sbProgress)).getProgress());
        assertEquals("00:00", text(R.id.tvStartTime));
        assertEquals(R.drawable.ic_pause, playIcon());
        // While playing, the controls hide again after 2 s.
        idle(2100);
        assertEquals(View.GONE, controls());

        // Pause: the controls stay up.
        video.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        // The tap shows the controls first; the play click then pauses.
        activity.findViewById(R.id.ivPlay).performClick();
        assertEquals(ShadowVideoView.PAUSE, shadowOf(video).getCurrentVideoState());
        assertEquals(R.drawable.ic_play, playIcon());
        // While paused, the controls stay up with no time limit.
        idle(3000);
        assertEquals(View.VISIBLE, controls());
    }

    @Test
    public void shareOpensDialogOfTargets() {
        activity.findViewById(R.id.butShare).performClick();
        // The dialog is read after a short idle.
        idle(10);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ListView targets = dialog.getListView();
        // Five targets, with Facebook first and Other apps last.
        assertEquals(5, targets.getAdapter().getCount());
        assertEquals("Facebook", targets.getAdapter().getItem(0));
        assertEquals("Other apps", targets.getAdapter().getItem(4));

        // "Other apps" sends the video through a chooser.
        targets.performItemClick(null, 4, 4);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/*", send.getType());
    }

    @Test
    public void backCloses() {
        activity.findViewById(R.id.back).performClick();
        // Back only finishes the activity.
        assertTrue(activity.isFinishing());
    }
}
