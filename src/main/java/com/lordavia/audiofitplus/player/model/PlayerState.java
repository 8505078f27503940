package com.lordavia.audiofitplus.player.model;

/**
 * A state reported by an AudioPlayer through OnStateChangedListener.
 */
public class PlayerState {
    public static final int PREPARED = 2;
    public static final int PLAYING = 3;
    public static final int PAUSED = 4;
    public static final int COMPLETED = 5;

    private final int state;

    public PlayerState(int state) {
        this.state = state;
    }

    /**
     * @return 2 prepared, 3 playing, 4 paused, 5 completed
     */
    public int getState() {
        return state;
    }
}
