/*
 * Shows one audio file with playback controls and actions to set it as ringtone, save or share it
 * as a video, share it, or delete it. The constructor stores the mode, path and listener, then
 * initViews builds the views and a DefaultAudioPlayer for the path. The player's state and
 * progress callbacks keep the play icon, the seek bar (scale 0 to 1000) and both time labels in
 * step. onStop detaches the progress listener and releases the player. Setting the ringtone needs
 * PermissionUtils.checkWriteSettings to pass. Only then does saveAsRingtone insert a MediaStore
 * row and make it the default ringtone. Delete only dismisses the dialog and hands the path to the
 * listener; the dialog removes no file itself.
 */
package com.lordavia.common.widget;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ConfigDialog;
import com.valrinor.music.dj3d.R;
import com.valrinor.musicdj.pro3d.AudioToMVActivity;
import com.lordavia.audiofitplus.player.AudioPlayer;
import com.lordavia.audiofitplus.player.impl.DefaultAudioPlayer;
import com.lordavia.audiofitplus.player.model.PlayerState;
import com.lordavia.common.util.MarketUtils;
import com.lordavia.lib.core.util.TimeFormatter;
import com.modder.PermissionUtils;

import java.io.File;

/**
 * 音频详情对话框
 */

public class AudioDetailDialog extends Dialog implements View.OnClickListener {
    private TextView fileNameView, audioTimeView, currentTimeView, saveSucceedView;
    private ImageButton playButton;
    private Button shareButton, ringtoneButton, deleteButton;
    private AudioPlayer player;
    private AudioDetailListener listener;
    private SeekBar progressBar;
    private View playerLayout;
    private ImageView closeButton;

    /**
     * Mode 2 hides the player area and the save-succeeded notice. Any other value shows both.
     */
    private int mode = 1;// 2：隐藏播放区域
    /**
     * -1 marks the duration as not yet read. The first progress callback fills it in from the
     * player.
     */
    private int durationMs = -1;
    private String audioPath;

    /**
     * If checkWriteSettings returns false, nothing happens: no ringtone, no callback, and the
     * dialog stays open.
     */
    public void setAsRingtone() {
        if (PermissionUtils.checkWriteSettings()) {
            saveAsRingtone(audioPath);
            if (listener != null) {
                listener.onRingtoneSet();
            }
            this.dismiss();
        }
    }

    public interface AudioDetailListener {
        void onRingtoneSet();

        /**
         * Called with the dialog's path after the dialog has already been dismissed.
         */
        void onAudioDeleted(String path);
    }

    public AudioDetailDialog(Context context, int themeResId, int mode, String path, AudioDetailListener listener) {
        super(context, themeResId);
        this.mode = mode;
        this.audioPath = path;
        this.listener = listener;
        initViews();
    }

    public AudioDetailDialog(Context context, int mode, String path, AudioDetailListener listener) {
        this(context, R.style.default_dialog, mode, path, listener);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The progress listener is cleared before release, so later progress callbacks no longer
        // update the views.
        player.setOnProgressListener(null);
        player.release();
    }




    private void initViews() {
        setContentView(R.layout.dialog_audio_detail_layout);
        playerLayout = findViewById(R.id.playLL);
        saveSucceedView = findViewById(R.id.tvSaveSucceed);
        closeButton = findViewById(R.id.imv_close);
        ConfigDialog.dismissOnClick(this, closeButton);
        fileNameView = findViewById(R.id.tvFileName);
        audioTimeView = findViewById(R.id.tvAudioTime);
        currentTimeView = findViewById(R.id.tvCurrentTime);

        playButton = findViewById(R.id.ibPlay);

        ringtoneButton = findViewById(R.id.butSetPhoneRinging);
        shareButton = findViewById(R.id.butShare);
        deleteButton = findViewById(R.id.btnDelete);
        progressBar = findViewById(R.id.sbProgress);
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Progress is read as thousandths of the duration. The cast to long comes before
                // the multiply: at 3,000,000 ms and progress 1000, the product is 3,000,000,000,
                // beyond int range.
                long ms = (long) player.getDuration() * seekBar.getProgress() / 1000;

                player.seekTo((int) ms);
            }
        });

        playButton.setOnClickListener(this);
        ringtoneButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        findViewById(R.id.butSaveAsVideo).setOnClickListener(this);
        // Hidden below API 18 (JELLY_BEAN_MR2), the same level at which sharing switches from the
        // video route to a plain file send.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)
            findViewById(R.id.butSaveAsVideo).setVisibility(View.GONE);

        player = new DefaultAudioPlayer();
        player.setOnStateChangedListener(new AudioPlayer.OnStateChangedListener() {
            @Override
            public void onStateChanged(PlayerState state) {
                // Only PLAYING shows the pause icon. Every other state shows play.
                if (state.getState() == PlayerState.PLAYING) {
                    playButton.setImageResource(android.R.drawable.ic_media_pause);
                } else {
                    playButton.setImageResource(android.R.drawable.ic_media_play);
                }
                // Once prepared, the remaining-time label shows the full duration with a leading
                // minus.
                if (state.getState() == PlayerState.PREPARED) {// 准备好了
                    audioTimeView.setText("-" + TimeFormatter.format(player.getDuration()));
                }
                if (state.getState() == PlayerState.COMPLETED) {// 音频播放完了
                    // On completion the bar is forced to its end (1000), elapsed is set to the
                    // duration and remaining to 00:00.
                    progressBar.setProgress(1000);
                    currentTimeView.setText(TimeFormatter.format(durationMs));
                    audioTimeView.setText("-00:00");
                }
            }
        });
        player.setOnProgressListener(new AudioPlayer.OnProgressListener() {
            @Override
            public void onProgress(int msec) {
                if (durationMs == -1) {
                    durationMs = player.getDuration();
                }

                // Float division keeps the fraction: 45,000 of 180,000 ms gives 0.25, scaled to
                // 250 on the 0 to 1000 bar.
                progressBar.setProgress((int) (msec / (float) durationMs * 1000));
                currentTimeView.setText(TimeFormatter.format(msec));
                audioTimeView.setText("-" + TimeFormatter.format(durationMs - msec));
            }
        });
        // The source is set in every mode. Mode only changes what is visible.
        player.setDataSource(audioPath);
        if (mode == 2) {
            saveSucceedView.setVisibility(View.GONE);
            fileNameView.setText(audioPath);
            playerLayout.setVisibility(View.GONE);
        } else {
            saveSucceedView.setVisibility(View.VISIBLE);
            playerLayout.setVisibility(View.VISIBLE);
            fileNameView.setText(audioPath);
        }
    }

    @Override
    public void onClick(final View v) {
        // The icon is switched here right away, and the state listener sets it again when the
        // player reports the new state.
        if (v.getId() == R.id.ibPlay) {
            if (player.isPlaying()) {
                player.pause();
                playButton.setImageResource(android.R.drawable.ic_media_play);
            } else {
                player.play();
                playButton.setImageResource(android.R.drawable.ic_media_pause);
            }
        } else if (v.getId() == R.id.butSetPhoneRinging) {
            setAsRingtone();
        } else if (v.getId() == R.id.butSaveAsVideo) {
            // Playback is paused before the next activity opens, so the audio does not keep
            // running behind it.
            if (player.isPlaying()) {
                player.pause();
                playButton.setImageResource(android.R.drawable.ic_media_play);
            }

            Intent intent = new Intent(getContext(), AudioToMVActivity.class);
            // The save and share paths open the same activity. This flag tells it which: true to
            // save, false to share.
            intent.putExtra("EXTRA_IS_SAVE_AS_VIDEO", true);
            intent.putExtra("EXTRA_AUDIO_PATH", audioPath);
            getContext().startActivity(intent);
        } else if (v.getId() == R.id.butShare) {
            // On API 18 and above, sharing goes through AudioToMVActivity. Older versions send the
            // raw file through an ACTION_SEND chooser titled with the file name.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                if (player.isPlaying()) {
                    player.pause();
                    playButton.setImageResource(android.R.drawable.ic_media_play);
                }

                Intent intent = new Intent(getContext(), AudioToMVActivity.class);
                intent.putExtra("EXTRA_IS_SAVE_AS_VIDEO", false);
                intent.putExtra("EXTRA_AUDIO_PATH", audioPath);
                getContext().startActivity(intent);
            } else {
                // 分享到其他应用
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("audio/*");
                File outputFile = new File(audioPath);
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(outputFile)); // 采用流的方式传输文件
                intent.putExtra(Intent.EXTRA_TEXT, getContext().getResources().getString(R.string.share_content, MarketUtils.getMarketUrl(getContext())));// 附带文本说明
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent = Intent.createChooser(intent, outputFile.getName());
                getContext().startActivity(intent);
            }
        } else if (v.getId() == R.id.btnDelete) {
            // Dismissing first runs onStop, which releases the player, before the listener handles
            // the path.
            AudioDetailDialog.this.dismiss();
            if (listener != null) {
                listener.onAudioDeleted(audioPath);
            }
        }
    }

    /**
     * 将音频设为铃声
     *
     * @param path
     */
    public void saveAsRingtone(String path) {
        // Only the .m4a, .wav and .mp3 endings are recognized, and the check is case-sensitive.
        // Any other path returns with no MediaStore change and no toast.
        File destFile = new File(path);
        String mimeType, suffix;
        if (path.endsWith(".m4a")) {
            mimeType = "audio/mp4a-latm";
            suffix = ".m4a";
        } else if (path.endsWith(".wav")) {
            mimeType = "audio/wav";
            suffix = ".wav";
        } else if (path.endsWith(".mp3")) {
            mimeType = "audio/mp3";
            suffix = ".mp3";
        } else {
            return;
        }
        // Concatenating with "" turns the CharSequence from getText into a String.
        String appName = getContext().getResources().getText(R.string.app_name_common) + "";
        // The title runs from after the last separator to the first occurrence of the suffix in
        // the file name: "/music/song.mp3" gives "song".
        String title = path.substring(path.lastIndexOf(File.separator) + 1, path.indexOf(suffix, path.lastIndexOf(File.separator)));

        ContentValues values = new ContentValues();
        // The absolute path stored in DATA is also the key that the delete below matches on.
        values.put(MediaStore.MediaColumns.DATA, destFile.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, title);
        values.put(MediaStore.MediaColumns.SIZE, destFile.length());
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        values.put(MediaStore.Audio.Media.ARTIST, appName);
        // The duration comes from the dialog's player, so it belongs to path only when path is the
        // dialog's audioPath, as it is from setAsRingtone.
        values.put(MediaStore.Audio.Media.DURATION, player.getDuration());
        // These flags mark the entry as a ringtone only, not as a notification, alarm or music
        // track.
        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
        values.put(MediaStore.Audio.Media.IS_ALARM, false);
        values.put(MediaStore.Audio.Media.IS_MUSIC, false);

        // MediaStore picks the internal or external audio table from the file's path.
        Uri uri = MediaStore.Audio.Media.getContentUriForPath(destFile.getAbsolutePath());
        // Delete any tracks that already exist for this file
        getContext().getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{destFile.getAbsolutePath()});
        // The row inserted here becomes the default phone ringtone in the next step.
        Uri newUri = getContext().getContentResolver().insert(uri, values);

        // Set as ringtone
        RingtoneManager.setActualDefaultRingtoneUri(getContext(), RingtoneManager.TYPE_RINGTONE, newUri);

        Toast.makeText(getContext(), R.string.set_phone_ringing_succeed, Toast.LENGTH_SHORT).show();
    }
}
