/*
 * Plays a chosen audio file over a still image and renders the pair into an MP4 that can be saved
 * or passed to a share target. The audio path and the save-or-share mode come from the launching
 * Intent. A MediaPlayer prepared in onCreate drives playback, and ProgressHandler refreshes the
 * seek bar once a second while it plays. The user can replace the image through the camera or the
 * gallery, with each result passing through CropImageActivity, and can hide the logo. outputPath
 * is the shared state: null means the video must be generated, and it is cleared whenever the
 * image or the logo option changes; generation runs on a worker thread and reports back through
 * MyApp.postToMainThread.
 */
package com.valrinor.musicdj.pro3d;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.valrinor.music.dj3d.R;
import com.valrinor.musicdj.MyApp;
import com.lordavia.audiofitplus.video.AudioToVideo;
import com.lordavia.common.AppSetup;
import com.lordavia.common.FileUtils;
import com.lordavia.common.ShareHelper;
import com.lordavia.common.widget.AdProgressDialog;
import com.lordavia.common.widget.TwoOptionDialog;
import com.lordavia.lib.core.AppLog;
import com.lordavia.lib.core.LifecycleHelper;
import com.lordavia.lib.core.util.BitmapUtils;
import com.lordavia.lib.core.util.TimeFormatter;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 音频文件转视频
 */
public class AudioToMVActivity extends BaseAdActivity implements View.OnClickListener {
    /**
     * True shows the Save button; false hides it and leaves only the share buttons.
     */
    private boolean saveAsVideo;
    private TextView fileNameView;
    private ImageButton playButton;
    private ImageButton switchImageButton;
    private ImageView mvImageView;
    private ImageView logoView;
    private CheckBox removeLogoCheck;
    private LinearLayout adContainer; // 广告条容器
    /**
     * Target Uri handed to the camera. It is kept across recreation through onSaveInstanceState,
     * because the activity can be recreated while the camera app is in front.
     */
    private Uri photoUri;
    private String photoUriKey = "SAVED_INSTANCE_TAKE_PHOTO_URI";
    private MediaPlayer mediaPlayer;
    private ProgressHandler progressHandler;
    /**
     * The only message type ProgressHandler handles; each handled message reposts itself one
     * second later.
     */
    private static final int EVT_UPDATE_PROGRESS = 2;
    private SeekBar progressBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private Button saveButton;
    private AdProgressDialog processingDialog;
    /**
     * Path of the last generated MP4. Null means there is no current video, which makes save and
     * share generate one first.
     */
    private String outputPath;
    /**
     * Path returned by CropImageActivity; while it is null, the bundled background image is used
     * instead.
     */
    private String cropPath;
    private String audioPath;
    /**
     * Set at the start of onDestroy so pending ProgressHandler messages stop rescheduling before
     * the player is released.
     */
    private boolean isDestroyed;
    private LifecycleHelper lifecycleHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acitivity_audio_to_mv);
        setupToolbar();
        saveAsVideo = getIntent().getBooleanExtra("EXTRA_IS_SAVE_AS_VIDEO", false);
        audioPath = getIntent().getStringExtra("EXTRA_AUDIO_PATH");
        saveButton = findViewById(R.id.butSave);
        if (saveAsVideo) {
            saveButton.setText(R.string.save);
            getSupportActionBar().setTitle(R.string.save_as_video);
        } else {
            saveButton.setVisibility(View.GONE);
            getSupportActionBar().setTitle(R.string.share);
        }

        // Restores the camera target Uri so a photo taken while the activity was recreated can
        // still be found in onActivityResult.
        if (savedInstanceState != null) {
            Parcelable parcelable = savedInstanceState.getParcelable(photoUriKey);
            if (parcelable != null) {
                photoUri = (Uri) parcelable;
            }
        }

        removeLogoCheck = findViewById(R.id.rbRemoveLogo);
        fileNameView = findViewById(R.id.tvFileName);
        playButton = findViewById(R.id.ibPlay);
        mvImageView = findViewById(R.id.ivMVImage);
        logoView = findViewById(R.id.ivLogo);
        switchImageButton = findViewById(R.id.ibSwitchImage);
        adContainer = findViewById(R.id.lvAds);
        progressBar = findViewById(R.id.sbProgress);
        currentTimeView = findViewById(R.id.tvCurrentTime);
        totalTimeView = findViewById(R.id.tvAudioTime);

        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Programmatic updates from updateProgress also land here; ignoring them keeps
                // each tick from seeking the player to its own position.
                if (!fromUser || mediaPlayer == null) {
                    return;
                }
                mediaPlayer.seekTo(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        removeLogoCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                getSharedPreferences("PRE_DEFAULT", MODE_PRIVATE);
                if (isChecked) {
                    logoView.setVisibility(View.GONE);
                } else {
                    logoView.setVisibility(View.VISIBLE);
                }
                // As with a new image, a video saved before the change is stale.
                outputPath = null;
                fileNameView.setText("");
            }
        });

        playButton.setOnClickListener(this);
        switchImageButton.setOnClickListener(this);
        mvImageView.setOnClickListener(this);
        findViewById(R.id.ibShareFaceBook).setOnClickListener(this);
        findViewById(R.id.ibShareGooglePlus).setOnClickListener(this);
        findViewById(R.id.ibShareInstagram).setOnClickListener(this);
        findViewById(R.id.ibShareYoutube).setOnClickListener(this);
        findViewById(R.id.ibShareOther).setOnClickListener(this);
        switchImageButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);

        // Created on the main thread, so its ticks run where the views may be touched.
        progressHandler = new ProgressHandler(this);

        // 准备 MediaPlayer
        initMediaPlayer();

        // Paired with the unregister call in onDestroy.
        AppSetup.registerRemoveAdReceiver(removeAdReceiver);
    }

    /**
     * Builds the player and prepares it synchronously from audioPath, doing nothing if a player
     * already exists. An IOException is only logged, which leaves the player without a prepared
     * source.
     */
    private void initMediaPlayer() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Restores the controls and the zero position when playback ends, and stops
                    // the tick chain, which would otherwise keep rescheduling.
                    playButton.setVisibility(View.VISIBLE);
                    switchImageButton.setVisibility(View.VISIBLE);
                    currentTimeView.setText(TimeFormatter.format(0));
                    progressBar.setProgress(0);
                    progressHandler.removeMessages(EVT_UPDATE_PROGRESS);
                }
            });
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mediaPlayer = mp;
                    // Durations are in milliseconds, so the seek bar's range and progress are
                    // milliseconds too, which matches seekTo.
                    progressBar.setMax(mediaPlayer.getDuration());
                    progressBar.setProgress(0);
                    totalTimeView.setText(TimeFormatter.format(mediaPlayer.getDuration()));
                    currentTimeView.setText(TimeFormatter.format(0));
                }
            });
            try {
                mediaPlayer.setDataSource(audioPath);
                mediaPlayer.prepare();
            } catch (IOException e) {
                AppLog.error("AudioToMVActivity", "initMediaPlayer error ", e);
            }
        }
    }

    /**
     * Hides the banner container and any view with id ad once ads are removed elsewhere in the
     * app.
     */
    private BroadcastReceiver removeAdReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(AppSetup.ACTION_REMOVE_AD)) {
                adContainer.setVisibility(View.GONE);
                View ad = findViewById(R.id.ad);
                if (ad != null) {
                    ad.setVisibility(View.GONE);
                }
            }
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (lifecycleHelper != null) {
            lifecycleHelper.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (lifecycleHelper != null) {
            lifecycleHelper.pause();
        }
    }

    @Override
    protected void onDestroy() {
        // The flag is set first, so a tick already queued returns early instead of calling
        // updateProgress on the player released below.
        isDestroyed = true;

        super.onDestroy();
        if (lifecycleHelper != null) {
            lifecycleHelper.destroy();
        }

        if (cropPath != null) {
            // deleteOnExit only marks the cropped file for removal when the VM exits.
            new File(cropPath).deleteOnExit();
        }

        AppSetup.unregisterReceiver(removeAdReceiver);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void startPlayback() {
        mediaPlayer.start();
        // The first tick comes one second after start, and ProgressHandler reposts each further
        // tick. The play button is hidden while playing, which keeps it from starting a second
        // chain.
        progressHandler.sendEmptyMessageDelayed(EVT_UPDATE_PROGRESS, 1000);
        updatePlayControls();
    }

    private void updatePlayControls() {
        // The play and switch-image buttons are shown exactly when the player is not playing, and
        // togglePlayback relies on this to read the playing state.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            playButton.setVisibility(View.GONE);
            switchImageButton.setVisibility(View.GONE);
        } else {
            playButton.setVisibility(View.VISIBLE);
            switchImageButton.setVisibility(View.VISIBLE);
        }
    }


    private void pausePlayback() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
        // Ticks are stopped first, then updateProgress writes the exact paused position once.
        progressHandler.removeMessages(EVT_UPDATE_PROGRESS);
        updatePlayControls();
        updateProgress();

    }

    private void togglePlayback() {
        // The play button's visibility stands in for the playing state: GONE, as set by
        // updatePlayControls, means playing.
        if (playButton.getVisibility() == View.GONE) {
            pausePlayback();
        } else {
            startPlayback();
        }
        updatePlayControls();
    }


    /**
     * Needs a live mediaPlayer; ProgressHandler guards its calls with the destroyed flag.
     */
    private void updateProgress() {
        int progress = mediaPlayer.getCurrentPosition();
        progressBar.setProgress(progress);
        currentTimeView.setText(TimeFormatter.format(progress));
    }

    /**
     * Static, with a WeakReference, so delayed messages in the queue do not hold the activity;
     * once the activity is collected or destroyed, the next message ends the chain.
     */
    private static class ProgressHandler extends Handler {
        private WeakReference<AudioToMVActivity> activityRef;

        public ProgressHandler(AudioToMVActivity activity) {
            activityRef = new WeakReference<AudioToMVActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            AudioToMVActivity activity = activityRef.get();
            if (activity == null || activity.isDestroyed) {
                return;
            }
            switch (msg.what) {
                case EVT_UPDATE_PROGRESS:
                    activity.updateProgress();
                    sendEmptyMessageDelayed(EVT_UPDATE_PROGRESS, 1000);
                    break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.back) {
            finish();
        } else if (view.getId() == R.id.ibShareFaceBook) {
            shareVideo(ShareHelper.ShareTarget.FACEBOOK);
        } else if (view.getId() == R.id.ibShareYoutube) {
            shareVideo(ShareHelper.ShareTarget.YOUTUBE);
        } else if (view.getId() == R.id.ibShareInstagram) {
            shareVideo(ShareHelper.ShareTarget.INSTAGRAM);
        } else if (view.getId() == R.id.ibShareGooglePlus) {
            shareVideo(ShareHelper.ShareTarget.GOOGLE_PLUS);
        } else if (view.getId() == R.id.ibShareOther) {
            shareVideo(ShareHelper.ShareTarget.OTHER);
        } else if (view.getId() == R.id.ibPlay) {
            startPlayback();
        } else if (view.getId() == R.id.ivMVImage) {
            togglePlayback();
        } else if (view.getId() == R.id.ibSwitchImage) {
            // Offers the camera or the gallery; both return through onActivityResult (request 2
            // and 1) and then go on to cropping.
            TwoOptionDialog selectImageDialog = new TwoOptionDialog(this);
            selectImageDialog.setCanceledOnTouchOutside(true);
            selectImageDialog.setCancelable(true);
            selectImageDialog.setFirstOption(R.string.user_shoot, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The photo always goes to the same temp file, so each shot overwrites the
                    // previous one.
                    File outFile = new File(FileUtils.getTempDir(MyApp.getAppContext()), "take_photo.jpg");
                    // 7.x 版本兼容
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        photoUri = FileProvider.getUriForFile(MyApp.getAppContext(), "com.valrinor.music.dj3d.provider", outFile);
                    } else {
                        photoUri = Uri.fromFile(outFile);
                    }

                    takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                    // Request code 2 marks a camera result; 1 is the gallery and 3 the crop
                    // screen.
                    startActivityForResult(takePhotoIntent, 2);
                }
            });
            selectImageDialog.setSecondOption(R.string.select_photo, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 选择现有图片
                    Intent intent = new Intent(Intent.ACTION_PICK, null);
                    intent.setDataAndType(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    startActivityForResult(intent, 1);
                }
            });
            selectImageDialog.show();
        } else if (view.getId() == R.id.butSave) {
            // A non-null outputPath is still current, because image and logo changes clear it, so
            // saving again only confirms.
            if (outputPath == null) {
                saveVideo();
            } else {
                Toast.makeText(this, R.string.save_succeed, Toast.LENGTH_SHORT).show();
            }
        }
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(photoUriKey, photoUri);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Cancelled or failed results are ignored, leaving the image and outputPath unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                cropImage(intent.getData());
            } else if (requestCode == 2) {
                Uri uri = null;
                // 拍照未返回 data 时使用预先指定的输出 Uri
                if (intent == null || intent.getData() == null) {
                    // Camera apps given EXTRA_OUTPUT may return no data Intent, so the Uri chosen
                    // before launch is used instead.
                    uri = photoUri;
                } else {
                    uri = intent.getData();
                }
                if (uri == null) return;

                cropImage(uri);
                photoUri = null; // photoUri 只使用一次
            } else if (requestCode == 3) {
                // CropImageActivity returns a file path, not a Uri, under its result extra.
                cropPath = intent.getStringExtra(CropImageActivity.EXTRA_CROP_RESULT);
                Bitmap  bitmap = BitmapFactory.decodeFile(cropPath);
                mvImageView.setImageBitmap(bitmap);
                // A new image makes any earlier video stale, so outputPath is cleared and the
                // saved-path label emptied.
                outputPath = null;
                fileNameView.setText("");
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * 裁剪图片
     */
    public void cropImage(Uri uri) {
        Intent intent = new Intent(this, CropImageActivity.class);
        intent.setData(uri);
        startActivityForResult(intent, 3);
    }

    private void showProcessingDialog() {
        // The dialog is built once and reused. It cannot be cancelled, so the user waits until
        // generation finishes.
        if (processingDialog == null) {
            processingDialog = new AdProgressDialog(this);
            processingDialog.setCancelable(false);
            processingDialog.setCanceledOnTouchOutside(false);
            processingDialog.setMessageRes(R.string.in_processing);
        }
        processingDialog.show();
    }

    private void dismissProcessingDialog() {
        // The null check covers a dismiss before showProcessingDialog has ever run.
        if (!destroyed && processingDialog != null) {
            processingDialog.dismiss();
        }
    }

    private void saveVideo() {
        generateVideo(false, null);
    }


    private void generateVideo(final boolean shouldShare, final ShareHelper.ShareTarget shareTarget) {
        // The dialog is shown on the calling main thread before the worker starts.
        showProcessingDialog();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap;
                String path = null;
                // Only a missing outputPath gets a new name, built from the pattern
                // yyyy-MM-dd-HH-mm-ss plus .mp4 in the video directory.
                if (outputPath == null) {
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US);
                    String fileName = df.format(new Date());
                    fileName += ".mp4";
                    outputPath = new File(FileUtils.getVideoDir(AudioToMVActivity.this), fileName).getAbsolutePath();
                }
                // Chooses the frame image: the cropped file or the bundled background, each either
                // plain or stamped with the logo. path is set whenever a file is read, including
                // cropPath itself when the logo is hidden, and that file is later marked for
                // deletion.
                if (cropPath != null) {
                    if (removeLogoCheck.isChecked()) {
                        path = cropPath;
                    } else {
                        path = decodeFileWithLogo(AudioToMVActivity.this, cropPath);
                    }
                    bitmap = BitmapFactory.decodeFile(path);
                } else {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // Equal in and target densities stop the decoder from scaling the resource to
                    // the device density, so it keeps its stored pixel size.
                    options.inDensity = DisplayMetrics.DENSITY_XXHIGH;
                    options.inTargetDensity = DisplayMetrics.DENSITY_XXHIGH;
                    if (removeLogoCheck.isChecked()) {
                        bitmap = BitmapFactory.decodeResource(MyApp.getAppContext().getResources(), R.drawable.main_bg, options);
                    } else {
                        path = decodeResourceWithLogo(AudioToMVActivity.this, R.drawable.main_bg);
                        bitmap = BitmapFactory.decodeFile(path);
                    }
                }
                AudioToVideo audioToVideo = new AudioToVideo(audioPath, bitmap, outputPath);
                try {
                    audioToVideo.execute();

                } catch (Exception e) {
                    // Clearing outputPath is how failure reaches the main-thread callback below,
                    // which then shows the failure toast and skips sharing.
                    outputPath = null;
                    AppLog.error(" audioToVideo.execute error", e);
                }
                if (path != null) {
                    new File(path).deleteOnExit();
                }
                // Views and toasts must be touched on the main thread, so the result is posted
                // there.
                MyApp.postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProcessingDialog();
                        if (outputPath != null) {
                            Toast.makeText(AudioToMVActivity.this, R.string.save_succeed, Toast.LENGTH_SHORT).show();
                            fileNameView.setVisibility(View.VISIBLE);
                            fileNameView.setText(getString(R.string.save_to) + "\n" + outputPath);

                        } else {
                            Toast.makeText(AudioToMVActivity.this, R.string.save_failed, Toast.LENGTH_SHORT).show();
                        }
                        // Sharing continues through shareVideo once generation has succeeded.
                        if (shouldShare && outputPath != null) {
                            shareVideo(shareTarget);
                        }
                    }
                });
            }
        }).start();
    }

    private void shareVideo(ShareHelper.ShareTarget shareTarget) {
        // Without a video, generation runs first and calls back here with outputPath set, so the
        // second call shares instead of generating again.
        if (outputPath == null) {
            generateVideo(true, shareTarget);
            return;
        }
        ShareHelper.share(AudioToMVActivity.this, shareTarget, outputPath);
    }


    /**
     * 图片添加LOGO后另存文件
     */
    public static String decodeResourceWithLogo(Context context, int id) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inDensity = DisplayMetrics.DENSITY_XXHIGH;
        options.inTargetDensity = DisplayMetrics.DENSITY_XXHIGH;
        // Decodes the resource at its stored pixel size, then stamps and saves it through
        // applyLogoAndSave.
        Bitmap original = BitmapFactory.decodeResource(context.getResources(), id, options);
        return applyLogoAndSave(context, original);
    }

    /**
     * 图片添加LOGO后另存文件
     */
    public static String decodeFileWithLogo(Context context, String pathName) {
        Bitmap original = BitmapFactory.decodeFile(pathName);
        return applyLogoAndSave(context, original);
    }

    /**
     * 生成图片后另存
     */
    public static String applyLogoAndSave(Context context, Bitmap original) {
        int id = MyApp.isProVersion() ? R.drawable.video_logo_pro : R.drawable.video_logo;
        Bitmap logo = BitmapFactory.decodeResource(context.getResources(), id);
        // Canvas(bmp) draws at bmp's density; giving the logo and the canvas the original's
        // density keeps drawBitmap from rescaling either image.
        logo.setDensity(original.getDensity());
        // The canvas covers both images. An original smaller than the logo leaves transparent
        // area, since the canvas starts cleared to zero alpha.
        int width = Math.max(original.getWidth(), logo.getWidth());
        int height = Math.max(original.getHeight(), logo.getHeight());

        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bmp.setDensity(original.getDensity());
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);

        Canvas canvas = new Canvas(bmp);
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawBitmap(original, 0, 0, paint); // 先画原图
        int spaceLen = 30;
        // Places the logo bottom-right with a 30 px margin: for a 1080×1920 original and a 200×80
        // logo it lands at (1080−200−30, 1920−80−30) = (850, 1810).
        int logoX = width - logo.getWidth() - spaceLen;
        int logoY = height - logo.getHeight() - spaceLen;
        canvas.drawBitmap(logo, logoX, logoY, paint); // 再在原图上画logo
        // Every call writes the same temp file name, so a later call overwrites the previous
        // stamped image.
        String cacheFile = FileUtils.getTempDir(MyApp.getAppContext()) + "addLogoImage.jpg";
        BitmapUtils.saveBitmap(bmp, cacheFile);

        // All three bitmaps are recycled, including the caller's original, which must not be used
        // after this returns.
        bmp.recycle();
        logo.recycle();
        original.recycle();
        return cacheFile;
    }

}
