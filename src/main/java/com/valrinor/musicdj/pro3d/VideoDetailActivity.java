/*
 * Plays one video file, whose path arrives in the EXTRA_VIDEO_PATH intent extra, and offers share
 * and delete for that file. It draws its own overlay of top and bottom bars, a play button, a seek
 * bar and time labels. Playback starts as soon as the video is prepared. VideoDetailHandler runs
 * two self-reposting messages: SHOW_PROGRESS refreshes the bar and time every second, and FADE_OUT
 * hides the overlay unless the seek bar is being dragged. showControls, hideControls and the play
 * button decide which of these messages stay queued.
 */
package com.valrinor.musicdj.pro3d;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.valrinor.music.dj3d.R;
import com.lordavia.lib.core.AppLog;
import com.lordavia.lib.core.util.TimeFormatter;
import com.lordavia.audiofitplus.dialog.ShareDialogFactory;
import com.lordavia.common.AppSetup;

import java.io.File;
import java.lang.ref.WeakReference;

public class VideoDetailActivity extends BaseAdActivity implements View.OnClickListener {
    /**
     * Message codes for VideoDetailHandler: hide the overlay, and refresh the position.
     */
    private static final int FADE_OUT = 1;
    private static final int SHOW_PROGRESS = 2;

    private VideoView videoView;
    private View bottomControls;
    private View topControls;
    private ImageView playButton;
    private SeekBar seekBar;
    private TextView startTimeText;
    private TextView endTimeText;
    /**
     * True while the seek bar is being dragged, so FADE_OUT waits instead of hiding the controls
     * under the user's finger.
     */
    private boolean userSeeking = false;
    /**
     * Set in onDestroy so queued handler messages stop acting once the screen is gone.
     */
    private boolean isDestroyed = false;
    /**
     * True after playback reached the end; updateProgress then shows the full duration, and the
     * next play resets the bar to 0.
     */
    private boolean isPlaybackComplete;
    private VideoDetailHandler handler;
    private String videoPath;

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_detail);
        setupAdView();
        handler = new VideoDetailHandler(this);
        bottomControls = findViewById(R.id.llBottomControlView);
        topControls = findViewById(R.id.llTop);
        playButton = findViewById(R.id.ivPlay);
        seekBar = findViewById(R.id.sbProgress);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The bar's maximum is the duration in ms, so progress is already a position for
                // seekTo; changes made by updateProgress are not from the user and are skipped.
                if (fromUser) {
                    videoView.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                userSeeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                userSeeking = false;
            }
        });
        startTimeText = findViewById(R.id.tvStartTime);
        endTimeText = findViewById(R.id.tvEndTime);
        findViewById(R.id.butShare).setOnClickListener(this);
        findViewById(R.id.butDelete).setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        playButton.setOnClickListener(this);

        videoPath = getIntent().getStringExtra("EXTRA_VIDEO_PATH");
        videoView = findViewById(R.id.videoView);
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoPath(videoPath);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Starts playing at once, then shows the overlay for 2 s and starts the per-second
                // progress refresh.
                mp.start();
                isPlaybackComplete = false;
                endTimeText.setText(TimeFormatter.format(mp.getDuration()));
                // The duration in ms becomes the bar range; a 90 s clip gives 0 to 90000.
                seekBar.setMax(mp.getDuration());
                showControls(2000);
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                isPlaybackComplete = true;
                // -1 keeps the overlay up: no FADE_OUT is posted for a non-positive time, and no
                // SHOW_PROGRESS since nothing is playing.
                showControls(-1);
            }
        });
        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Acts only when the finger lifts, so one tap toggles the overlay once; returning
                // true consumes every touch on the video.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (bottomControls.getVisibility() == View.VISIBLE) {
                        hideControls();
                    } else {
                        showControls(2000);
                    }
                }
                return true;
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.butShare) {
            ShareDialogFactory.newInstance(videoPath).show(getSupportFragmentManager(), "ShareDialogFragment");
        } else if (view.getId() == R.id.butDelete) {
            File videoFile = new File(videoPath);
            // A file that could not be removed stays on screen, with no success message or update.
            if (videoFile.delete()) {
                Toast.makeText(this, getResources().getString(R.string.delete_succeed, videoPath), Toast.LENGTH_SHORT).show();
                // Announces the change through AppSetup before closing the screen.
                AppSetup.notifyMediaUpdated();
                finish();
            }
        } else if (view.getId() == R.id.back) {
            finish();
        } else if (view.getId() == R.id.ivPlay) {
            // Pausing drops both messages, so the overlay stays up and the position stops updating
            // until play is pressed again.
            if (videoView.isPlaying()) {
                videoView.pause();
                playButton.setImageResource(R.drawable.ic_play);
                handler.removeMessages(SHOW_PROGRESS);
                handler.removeMessages(FADE_OUT);
            } else {
                videoView.start();
                updateProgress();
                // After completion, start() plays from the beginning, so the bar and start time
                // are reset to 0 here, after updateProgress has just pinned them to the full
                // duration.
                if (isPlaybackComplete) {
                    seekBar.setProgress(0);
                    startTimeText.setText(TimeFormatter.format(0L));
                }
                isPlaybackComplete = false;
                playButton.setImageResource(R.drawable.ic_pause);
                // Old messages are removed before new ones are posted, since each SHOW_PROGRESS
                // reposts itself and a second copy would keep a second loop running.
                handler.removeMessages(FADE_OUT);
                handler.removeMessages(SHOW_PROGRESS);
                handler.sendEmptyMessageDelayed(FADE_OUT, 2000);
                handler.sendEmptyMessageDelayed(SHOW_PROGRESS, 1000);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isDestroyed = true;
    }

    /**
     * A positive duration is the time before FADE_OUT hides the overlay, posted only while
     * playing; zero or less leaves it up. A pending FADE_OUT is dropped first, so an older,
     * shorter timer cannot hide the fresh overlay.
     */
    private void showControls(int duration) {
        bottomControls.setVisibility(View.VISIBLE);
        topControls.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.VISIBLE);
        updateProgress();
        handler.removeMessages(FADE_OUT);
        if (videoView.isPlaying()) {
            handler.sendEmptyMessageDelayed(SHOW_PROGRESS, 1000);
        }
        if (duration > 0) {
            if (videoView.isPlaying()) {
                handler.sendEmptyMessageDelayed(FADE_OUT, duration);
            }
        }
    }

    /**
     * Stops the progress refresh while the overlay is hidden; showControls or the play button
     * start it again.
     */
    private void hideControls() {
        bottomControls.setVisibility(View.GONE);
        topControls.setVisibility(View.GONE);
        playButton.setVisibility(View.GONE);
        handler.removeMessages(SHOW_PROGRESS);
    }

    private void updateProgress() {
        int position = videoView.getCurrentPosition();
        // At the end, the bar and label are pinned to the full duration, so a finished 90 s clip
        // shows 90000 of 90000 instead of the last polled position.
        if (isPlaybackComplete) {
            seekBar.setProgress(videoView.getDuration());
            startTimeText.setText(TimeFormatter.format(videoView.getDuration()));
        } else {
            seekBar.setProgress(position);
            startTimeText.setText(TimeFormatter.format(position));
        }
        if (videoView.isPlaying()) {
            playButton.setImageResource(R.drawable.ic_pause);
        } else {
            playButton.setImageResource(R.drawable.ic_play);
        }
    }

    private static class VideoDetailHandler extends Handler {
        private WeakReference<VideoDetailActivity> activityRef;

        public VideoDetailHandler(VideoDetailActivity activity) {
            this.activityRef = new WeakReference<VideoDetailActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            VideoDetailActivity activity = activityRef.get();
            if (activity == null || activity.isDestroyed) {
                return;
            }
            switch (msg.what) {
                case FADE_OUT:
                    AppLog.log("devuser", "FADE_OUT");
                    // While the seek bar is held, hiding is put off in 2 s steps: a drag ending 5
                    // s after the first FADE_OUT gives checks at 2 s and 4 s and hides at 6 s.
                    if (activity.userSeeking) {
                        sendEmptyMessageDelayed(FADE_OUT, 2000);
                    } else {
                        activity.hideControls();
                    }
                    break;
                case SHOW_PROGRESS:
                    AppLog.log("devuser", "SHOW_PROGRESS");
                    activity.updateProgress();
                    // Reposts itself, giving a 1 s loop that ends only when pause or hideControls
                    // removes it or the screen is destroyed.
                    sendEmptyMessageDelayed(SHOW_PROGRESS, 1000);
                    break;
                default:
                    break;
            }
        }
    }
}
