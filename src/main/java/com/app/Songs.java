/*
 * Models one song with an id, a title, a file path, duration text and an artist. The
 * three-argument constructor leaves duration and artist null, and setDuration turns a millisecond
 * count into display text.
 */
package com.app;

/**
 * Information about a song on the device
 */
public class Songs {
    private long mSongID;
    private String mSongTitle, mPath;
    private String duration;
    private String artist;

    public String getDuration() {
        return duration;
    }

    /**
     * Saves the duration, given in milliseconds, as "h:m:s" or "m:s"
     *
     * @param duration duration in milliseconds
     */
    public void setDuration(String duration) {

        // Integer.parseInt throws NumberFormatException on non-digit text. For example, "200000"
        // gives hour 0, minutes 3 and second 20, so "3:20" is stored. Parts are not zero-padded,
        // so 65000 becomes "1:5".
        int time = Integer.parseInt(duration);
        int hour = time / (1000 * 60 * 60);
        int minutes = (time / (1000 * 60)) % 60;
        int second = (time / 1000) % 60;
        if (hour > 0) {
            this.duration = hour + ":" + minutes + ":" + second;
        } else {
            this.duration = minutes + ":" + second;
        }
    }

    public String getArtist() {
        return artist;
    }

    /**
     * Saves the artist's name
     *
     * @param artist artist name
     */
    public void setArtist(String artist) {
        this.artist = artist;
    }

    public Songs(long mSongID, String mSongTitle, String mPath) {
        this.mSongID = mSongID;
        this.mSongTitle = mSongTitle;
        this.mPath = mPath;
    }

    /**
     * duration is stored exactly as passed, without the millisecond conversion that setDuration
     * does.
     */
    public Songs(long mSongID, String mSongTitle, String mPath, String duration, String artist) {
        this.mSongID = mSongID;
        this.mSongTitle = mSongTitle;
        this.mPath = mPath;
        this.artist = artist;
        this.duration = duration;
    }

    public long getSongID() {
        return mSongID;
    }

    public String getSongTitle() {
        return mSongTitle;
    }

    public String getPath() {
        return mPath;
    }

    public void setPath(String mPath) {
        this.mPath = mPath;
    }


}
