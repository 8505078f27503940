package com.lordavia.audiofitplus.player;

import com.lordavia.audiofitplus.player.model.PlayerState;

/**
 * Plays one audio file and reports its state and position on the main thread.
 */
public interface AudioPlayer {

    interface OnStateChangedListener {
        void onStateChanged(PlayerState state);
    }

    interface OnProgressListener {
        /**
         * @param msec current position in milliseconds, reported while playing
         */
        void onProgress(int msec);
    }

    void setOnStateChangedListener(OnStateChangedListener listener);

    void setOnProgressListener(OnProgressListener listener);

    /**
     * Opens and prepares the file. The state listener is told PREPARED when it succeeds.
     */
    void setDataSource(String path);

    void play();

    void pause();

    boolean isPlaying();

    void seekTo(int msec);

    /**
     * @return the duration in milliseconds, 0 before the file is prepared
     */
    int getDuration();

    void release();
}
