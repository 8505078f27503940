/*
 * Lists the videos in the app's video folder, newest first, as a 4-column grid on large screens or
 * a horizontal list otherwise. LoadVideosTask scans the folder off the main thread, reads each
 * file's duration with a MediaPlayer and sorts by last-modified time. It then gives the list to
 * the adapter. videoReceiver reruns the scan when media is updated or deleted, and a delete also
 * hides the view with id ad.
 */
package com.valrinor.musicdj.pro3d;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.valrinor.music.dj3d.R;
import com.lordavia.audiofitplus.adapter.VideoListAdapter;
import com.lordavia.task.AsyncTaskBase;
import com.lordavia.common.AppSetup;
import com.lordavia.common.FileUtils;
import com.lordavia.common.widget.WrapContentLinearLayoutManager;
import com.lordavia.common.widget.WrapGridLayoutManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class VideoListActivity extends BaseAdActivity {
    private RecyclerView recyclerView;
    private VideoListAdapter adapter;

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_list);
        setupToolbar();
        getSupportActionBar().setTitle(R.string.video);
        recyclerView = findViewById(R.id.audioListView);
        // Masking screenLayout leaves only the size class; the >= test takes both large and
        // extra-large screens.
        int screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        if (screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
            WrapGridLayoutManager layoutManager = new WrapGridLayoutManager(this, 4);
            recyclerView.setLayoutManager(layoutManager);
        } else {
            WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(this);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            recyclerView.setLayoutManager(layoutManager);
        }
        adapter = new VideoListAdapter(this);
        recyclerView.setAdapter(adapter);
        // The first scan runs at once; the receiver registered next starts any later rescans.
        new LoadVideosTask().executeOnExecutor(AsyncTaskBase.EXECUTOR);
        AppSetup.registerReceiver(videoReceiver);
        AppSetup.registerRemoveAdReceiver(videoReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppSetup.unregisterReceiver(videoReceiver);
    }

    private BroadcastReceiver videoReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Each event starts a fresh scan instead of editing the list, so the adapter shows
            // what the folder holds after the change.
            if (intent.getAction().equals(AppSetup.ACTION_MEDIA_UPDATED)) {
                new LoadVideosTask().executeOnExecutor(AsyncTaskBase.EXECUTOR);
            } else if (intent.getAction().equals(AppSetup.ACTION_MEDIA_DELETED)) {
                new LoadVideosTask().executeOnExecutor(AsyncTaskBase.EXECUTOR);
                View ad = findViewById(R.id.ad);
                // The ad view can be absent from the layout, hence the null check.
                if (ad != null) {
                    ad.setVisibility(View.GONE);
                }
            }
        }
    };

    private class LoadVideosTask extends AsyncTaskBase<String, Integer, List<VideoListAdapter.VideoItem>> {

        @Override
        protected List<VideoListAdapter.VideoItem> doInBackground(String... params) {
            File videoDir = FileUtils.getVideoDir(VideoListActivity.this);
            // listFiles returns null when the folder cannot be listed, which hands an empty list
            // to the adapter.
            File[] files = videoDir.listFiles();
            List<VideoListAdapter.VideoItem> videoList = new ArrayList<>();
            if (files != null) {
                for (File file : files) {
                    // Skips folders and any name containing .temp anywhere, so both clip.temp and
                    // clip.temp.mp4 are left out.
                    if (file.isFile() && !file.getName().contains(".temp")) {
                        long duration = 0L;
                        // A file the player cannot open keeps duration 0 but is still listed;
                        // finally releases each player so no native player is left behind per
                        // file.
                        MediaPlayer mediaPlayer = null;
                        try {
                            mediaPlayer = new MediaPlayer();
                            mediaPlayer.setDataSource(file.getAbsolutePath());
                            mediaPlayer.prepare();
                            duration = mediaPlayer.getDuration();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            if (mediaPlayer != null) {
                                mediaPlayer.release();
                            }
                        }
                        videoList.add(new VideoListAdapter.VideoItem(file.getPath(), file.lastModified(), duration));
                    }
                }
            }
            // newest first
            Collections.sort(videoList, new Comparator<VideoListAdapter.VideoItem>() {
                @Override
                public int compare(VideoListAdapter.VideoItem first, VideoListAdapter.VideoItem second) {
                    // Compares instead of subtracting, because a long difference cast to int can
                    // overflow; 2000 against 1000 gives -1, putting 2000 first.
                    return first.getLastModified() > second.getLastModified() ? -1 : first.getLastModified() == second.getLastModified() ? 0 : 1;
                }
            });
            return videoList;
        }

        @Override
        protected void onPostExecute(List<VideoListAdapter.VideoItem> result) {
            // Scans started by several broadcasts can overlap, and each ends here, so the last one
            // to finish sets the list.
            adapter.setData(result);
        }
    }
}
