/*
 * Holds one song's id, title, file path, duration text and artist. ListNhacAdapter reads these to
 * fill rows, and its filter copies them. Only the path and artist can change after construction,
 * and the duration is kept as the exact string given to the constructor.
 */
package com.app.dj;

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

    public String getArtist() {
        return artist;
    }

    /**
     * Saves the artist's name
     * @param artist artist name
     */
    public void setArtist(String artist) {
        this.artist = artist;
    }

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
