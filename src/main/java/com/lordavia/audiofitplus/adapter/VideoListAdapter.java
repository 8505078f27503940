package com.lordavia.audiofitplus.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valrinor.music.dj3d.R;
import com.valrinor.musicdj.pro3d.VideoDetailActivity;
import com.lordavia.common.adapter.AdListAdapter;
import com.lordavia.common.ads.NativeAdManager;
import com.lordavia.lib.core.util.TimeFormatter;

import java.io.File;

/**
 * Lists saved videos (thumbnail, name, duration) between the ads of AdListAdapter. A tap opens
 * the video in VideoDetailActivity.
 */
public class VideoListAdapter extends AdListAdapter<VideoListAdapter.VideoItem> {
    /**
     * View type of video rows. AdListAdapter uses 1 for its ad rows.
     */
    private static final int TYPE_VIDEO = 2;

    public VideoListAdapter(Context context) {
        super(context);
        // The big native ad is the one sized for this list's rows.
        adSlot = NativeAdManager.bigAd;
    }

    @Override
    public int getItemViewType(int position) {
        // getItem returns null where an ad sits.
        return getItem(position) == null ? super.getItemViewType(position) : TYPE_VIDEO;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_VIDEO) {
            return new VideoViewHolder(inflater.inflate(R.layout.item_video, parent, false));
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder.getItemViewType() == TYPE_VIDEO) {
            final VideoItem item = getItem(position);
            VideoViewHolder videoHolder = (VideoViewHolder) holder;
            videoHolder.nameView.setText(new File(item.getPath()).getName());
            videoHolder.durationView.setText(TimeFormatter.format(item.getDuration()));
            // Glide takes a frame of a local video file as its thumbnail.
            Glide.with(getContext()).load(new File(item.getPath())).centerCrop().into(videoHolder.thumbnailView);
            videoHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), VideoDetailActivity.class);
                    intent.putExtra("EXTRA_VIDEO_PATH", item.getPath());
                    getContext().startActivity(intent);
                }
            });
        }
        // Loads the next batch when the last row is bound.
        super.onBindViewHolder(holder, position);
    }

    /**
     * One saved video file.
     */
    public static class VideoItem {
        private final String path;
        private final long lastModified;
        private final long duration;

        /**
         * @param duration in milliseconds
         */
        public VideoItem(String path, long lastModified, long duration) {
            this.path = path;
            this.lastModified = lastModified;
            this.duration = duration;
        }

        public String getPath() {
            return path;
        }

        public long getLastModified() {
            return lastModified;
        }

        public long getDuration() {
            return duration;
        }
    }

    private static class VideoViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnailView;
        TextView nameView;
        TextView durationView;

        VideoViewHolder(View itemView) {
            super(itemView);
            thumbnailView = itemView.findViewById(R.id.ivVideoThumb);
            nameView = itemView.findViewById(R.id.tvVideoName);
            durationView = itemView.findViewById(R.id.tvVideoDuration);
        }
    }
}
