/*
 * Wraps one MediaPlayer behind AudioPlayer: setDataSource prepares the file on the calling thread,
 * and only after that succeeds do play, pause, seekTo, isPlaying and getDuration reach the
 * MediaPlayer. A self-reposting Runnable on a main-looper Handler reports the position while
 * playing; play starts it and pause, completion and release stop it. Each state change is sent as
 * a new PlayerState.
 */
package com.lordavia.audiofitplus.player.impl;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.lordavia.audiofitplus.player.AudioPlayer;
import com.lordavia.audiofitplus.player.model.PlayerState;
import com.lordavia.lib.core.AppLog;

import java.io.IOException;

/**
 * AudioPlayer on android.media.MediaPlayer. The file is prepared synchronously in setDataSource.
 * While playing, the position is polled on the main looper every PROGRESS_INTERVAL ms.
 */
public class DefaultAudioPlayer implements AudioPlayer {
    private static final int PROGRESS_INTERVAL = 100;

    private final MediaPlayer mediaPlayer = new MediaPlayer();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnStateChangedListener stateListener;
    private OnProgressListener progressListener;
    /**
     * Set only by a successful prepare and cleared by release, it guards the calls the MediaPlayer
     * would reject before preparation or after release.
     */
    private boolean prepared;

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (progressListener != null) {
                progressListener.onProgress(mediaPlayer.getCurrentPosition());
            }
            // Reposts itself, so the loop runs every 100 ms until removeCallbacks is called; three
            // seconds of play give about 30 onProgress calls.
            handler.postDelayed(this, PROGRESS_INTERVAL);
        }
    };

    public DefaultAudioPlayer() {
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Polling stops before COMPLETED is reported, so no position is reported after the
                // completion.
                handler.removeCallbacks(progressTask);
                notifyState(PlayerState.COMPLETED);
            }
        });
    }

    @Override
    public void setOnStateChangedListener(OnStateChangedListener listener) {
        stateListener = listener;
    }

    @Override
    public void setOnProgressListener(OnProgressListener listener) {
        progressListener = listener;
    }

    @Override
    public void setDataSource(String path) {
        try {
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepare();
            prepared = true;
            notifyState(PlayerState.PREPARED);
        } catch (IOException e) {
            AppLog.error("DefaultAudioPlayer", "setDataSource error " + path, e);
        }
    }

    @Override
    public void play() {
        if (!prepared) {
            return;
        }
        mediaPlayer.start();
        notifyState(PlayerState.PLAYING);
        // Removing first keeps a second play call from starting a second polling loop next to the
        // first.
        handler.removeCallbacks(progressTask);
        handler.post(progressTask);
    }

    @Override
    public void pause() {
        if (!prepared) {
            return;
        }
        mediaPlayer.pause();
        handler.removeCallbacks(progressTask);
        notifyState(PlayerState.PAUSED);
    }

    @Override
    public boolean isPlaying() {
        return prepared && mediaPlayer.isPlaying();
    }

    @Override
    public void seekTo(int msec) {
        if (prepared) {
            mediaPlayer.seekTo(msec);
        }
    }

    @Override
    public int getDuration() {
        return prepared ? mediaPlayer.getDuration() : 0;
    }

    @Override
    public void release() {
        handler.removeCallbacks(progressTask);
        prepared = false;
        mediaPlayer.release();
    }

    private void notifyState(int state) {
        if (stateListener != null) {
            stateListener.onStateChanged(new PlayerState(state));
        }
    }
}
