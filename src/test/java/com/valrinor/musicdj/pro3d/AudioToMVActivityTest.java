package com.valrinor.musicdj.pro3d;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lordavia.common.FileUtils;
import com.lordavia.common.widget.AdProgressDialog;
import com.valrinor.music.dj3d.R;
import com.valrinor.musicdj.HostSetup;

import org.jcodec.api.FrameGrab;
import org.jcodec.common.Codec;
import org.jcodec.common.DemuxerTrackMeta;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.model.Picture;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;

/**
 * Native graphics make Bitmap, Canvas and JPEG encoding produce real pixels, which the crop and
 * logo checks read back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AudioToMVActivityTest {
    /**
     * Written again before every test: 2000 ms at 8000 Hz is 16000 samples, which the preview
     * shows as "00:02" with a seek bar maximum of 2000.
     */
    private File wav;

    @Before
    public void setUp() throws Exception {
        // Runs before any activity is built, so the screen's MediaPlayer gets the WAV's real
        // length and the media provider can answer it.
        HostSetup.install();
        wav = HostSetup.writeWav(new File(Environment.getExternalStorageDirectory(), "take.wav"),
                8000, HostSetup.tone(8000, 440, 2000));
    }

    /**
     * setup() takes the activity through create, start, resume and visible, so its views and
     * action bar title are ready. The flag picks the title and whether the save button shows, as
     * the first test checks.
     */
    private static AudioToMVActivity open(File audio, boolean saveAsVideo) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AudioToMVActivity.class)
                .putExtra("EXTRA_AUDIO_PATH", audio.getPath()).putExtra("EXTRA_IS_SAVE_AS_VIDEO", saveAsVideo);
        return Robolectric.buildActivity(AudioToMVActivity.class, intent).setup().get();
    }

    /** Clicks the view, then runs the main looper until the encoder's toast is up (10 s at most). */
    private static void clickAndAwaitToast(Activity activity, int id) throws InterruptedException {
        // Counting from the current total makes the loop wait for a new toast, not one left over
        // from an earlier step.
        int toasts = ShadowToast.shownToastCount();
        activity.findViewById(id).performClick();
        // 500 rounds of 20 ms cap the wait at about 10 s. The sleep lets real time pass for work
        // done off the main looper, and idle runs whatever that work posted to it. If no toast
        // comes, the loop just ends and the caller's next assertion fails.
        for (int i = 0; i < 500 && ShadowToast.shownToastCount() == toasts; i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The saved video: the path the screen shows after "save_to". */
    private static File savedVideo(Activity activity) {
        // Before any save the text is empty: split gives a single empty line, so the label
        // assertion fails before the path is read.
        String[] lines = text(activity, R.id.tvFileName).split("\n");
        assertEquals(activity.getString(R.string.save_to), lines[0]);
        return new File(lines[1]);
    }

    /**
     * get(0) takes the first track of the kind asked for and throws if the file has none.
     */
    private static DemuxerTrackMeta track(File mp4, boolean video) throws IOException {
        MP4Demuxer demuxer = MP4Demuxer.createMP4Demuxer(NIOUtils.readableChannel(mp4));
        return (video ? demuxer.getVideoTracks() : demuxer.getAudioTracks()).get(0).getMeta();
    }

    /** Writes a w x h JPEG: red, with a green centred square of the shorter side. */
    private static void picture(File file, int w, int h) throws IOException {
        // For 300 x 200, s is 200 and the clip spans x 50-250 and y 0-200. That leaves 50 px red
        // strips on the left and right of a 200 px green square.
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        int s = Math.min(w, h);
        Canvas canvas = new Canvas(bitmap);
        canvas.clipRect((w - s) / 2, (h - s) / 2, (w + s) / 2, (h + s) / 2);
        canvas.drawColor(Color.GREEN);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
    }

    /** Luma (0-255) of a decoded frame at (x, y). */
    private static int luma(Picture frame, int x, int y) {
        // Plane 0 holds luma as signed bytes shifted down by 128, stored row after row with
        // getPlaneWidth(0) samples per row, so adding 128 gives back 0-255.
        return frame.getPlaneData(0)[y * frame.getPlaneWidth(0) + x] + 128;
    }

    @Test
    public void titleAndSaveButtonFollowTheExtra() {
        AudioToMVActivity save = open(wav, true);
        assertEquals(save.getString(R.string.save_as_video), save.getSupportActionBar().getTitle());
        assertEquals(View.VISIBLE, save.findViewById(R.id.butSave).getVisibility());
        AudioToMVActivity share = open(wav, false);
        assertEquals(share.getString(R.string.share), share.getSupportActionBar().getTitle());
        assertEquals(View.GONE, share.findViewById(R.id.butSave).getVisibility());
    }

    @Test
    public void previewPlaysSeeksTogglesByPictureTapAndResetsAtTheEnd() {
        AudioToMVActivity activity = open(wav, true);
        SeekBar bar = activity.findViewById(R.id.sbProgress);
        View picture = activity.findViewById(R.id.ivMVImage), play = activity.findViewById(R.id.ibPlay);
        assertEquals("00:02", text(activity, R.id.tvAudioTime));
        assertEquals(2000, bar.getMax());

        picture.performClick();
        assertEquals(View.GONE, play.getVisibility());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals("00:01", text(activity, R.id.tvCurrentTime));

        // Calling the listener with fromUser true acts as a user drag to 400 ms; idling lets the
        // seek take effect before the tap pauses.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 400, true);
        shadowOf(getMainLooper()).idle();
        picture.performClick();
        assertEquals(View.VISIBLE, play.getVisibility());
        assertEquals(400, bar.getProgress());
        // 400 ms shows as "00:00", since only whole seconds are displayed.
        assertEquals("00:00", text(activity, R.id.tvCurrentTime));

        play.performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1500));
        // Played from 400 ms for 1500 ms, the bar should be near 1900; the 1400 bound leaves room
        // for tick timing.
        assertTrue(bar.getProgress() >= 1400);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        // Another 500 ms passes the 2000 ms end, so the bar returns to 0 and the play button shows
        // again.
        assertEquals(0, bar.getProgress());
        assertEquals("00:00", text(activity, R.id.tvCurrentTime));
        assertEquals(View.VISIBLE, play.getVisibility());
    }

    @Test
    public void saveWritesTheMp4WithPictureAndAudioOnceAndKeepsItOnASecondSave() throws Exception {
        AudioToMVActivity activity = open(wav, true);
        clickAndAwaitToast(activity, R.id.butSave);
        // The progress dialog raised for the encode is the latest dialog, and it is already
        // dismissed by the time the toast shows.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof AdProgressDialog);
        assertFalse(progress.isShowing());
        assertEquals(activity.getString(R.string.save_succeed), ShadowToast.getTextOfLatestToast());
        File video = savedVideo(activity);
        assertEquals(FileUtils.getVideoDir(activity), video.getParentFile());
        // The name is four digits and then five dash-joined pairs of digits, before ".mp4".
        assertTrue(video.getName().matches("\\d{4}(-\\d\\d){5}\\.mp4"));

        DemuxerTrackMeta picture = track(video, true), audio = track(video, false);
        assertEquals(Codec.H264, picture.getCodec());
        // 480 is the width of the default picture, main_bg, which is 480x480.
        assertEquals(480, picture.getVideoCodecMeta().getSize().getWidth());
        // Both tracks run 2.0 s within 10 ms, the WAV's length, and the audio keeps its 8000 Hz
        // rate.
        assertEquals(2.0, picture.getTotalDuration(), 0.01);
        assertEquals(8000, audio.getAudioCodecMeta().getSampleRate());
        assertEquals(2.0, audio.getTotalDuration(), 0.01);

        long modified = video.lastModified();
        // This click is not awaited: the toast below is counted straight after it, with no looper
        // pumping.
        activity.findViewById(R.id.butSave).performClick();
        assertFalse(progress.isShowing());
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(activity.getString(R.string.save_succeed), ShadowToast.getTextOfLatestToast());
        // A single file in the folder and an unchanged modification time show nothing was encoded
        // or written again.
        assertEquals(1, video.getParentFile().list().length);
        assertEquals(modified, video.lastModified());
    }

    @Test
    public void removeLogoBoxUncheckedStampsTheLogoInTheCornerCheckedKeepsThePicture() throws Exception {
        AudioToMVActivity stamped = open(wav, true);
        clickAndAwaitToast(stamped, R.id.butSave);
        Picture frame = FrameGrab.getFrameFromFile(savedVideo(stamped), 0);
        // main_bg is 480x480 and dark at its corner; video_logo is 160x48, light, at 30 px from
        // the right and bottom edges: x 290-449, y 402-449.
        assertTrue(luma(frame, 300, 412) > 150 && luma(frame, 440, 440) > 150);
        // Points just past the logo's right edge (x 465), bottom edge (y 465) and left edge (x
        // 280) stay dark, so the light area is confined to the logo's box.
        assertTrue(luma(frame, 465, 440) < 80 && luma(frame, 440, 465) < 80 && luma(frame, 280, 440) < 80);

        // Ticked after that save, the box makes the next save encode again.
        AudioToMVActivity plain = stamped;
        ((CheckBox) plain.findViewById(R.id.rbRemoveLogo)).setChecked(true);
        // Ticking the box hides the logo in the preview at once.
        assertEquals(View.GONE, plain.findViewById(R.id.ivLogo).getVisibility());
        clickAndAwaitToast(plain, R.id.butSave);
        frame = FrameGrab.getFrameFromFile(savedVideo(plain), 0);
        // The points inside the logo box are dark now, so the save with the box ticked encoded the
        // picture without the logo.
        assertTrue(luma(frame, 300, 412) < 80 && luma(frame, 440, 440) < 80);
    }

    @Test
    public void newPictureFromCameraOrGalleryIsCroppedAndMakesTheNextSaveEncodeAgain() throws Exception {
        AudioToMVActivity activity = open(wav, true);
        clickAndAwaitToast(activity, R.id.butSave);

        // The switch-image button opens a two-option dialog: option_first starts the camera,
        // option_second the gallery.
        activity.findViewById(R.id.ibSwitchImage).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.option_first).performClick();
        Intent camera = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera is told to write to a content URI of the app's own FileProvider authority,
        // not to a plain file path.
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.valrinor.music.dj3d.provider", photo.getAuthority());
        // The test plays the camera's part. The photo must be on disk before the result arrives,
        // since RESULT_OK comes with no data and the screen starts the crop on the same URI.
        picture(new File(FileUtils.getTempDir(activity), "take_photo.jpg"), 300, 200);
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadowOf(activity).getNextStartedActivity();
        assertEquals(photo, crop.getData());

        activity.findViewById(R.id.ibSwitchImage).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.option_second).performClick();
        Intent gallery = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        assertEquals("image/*", gallery.getType());
        // A file URI to a picture that was never written.
        Uri picked = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "missing.jpg"));
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
        Intent cropPicked = shadowOf(activity).getNextStartedActivity();
        assertEquals(picked, cropPicked.getData());
        // The crop screen gives no result for a picture it cannot read...
        Activity cropScreen = Robolectric.buildActivity(CropImageActivity.class, cropPicked).setup().get();
        // The crop screen is finishing and cancelled straight after setup, before any click.
        assertTrue(cropScreen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cropScreen).getResultCode());

        // ...and the centred square of one it can: 200x200, green to the corners.
        cropScreen = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        // butCrop sets RESULT_OK with a result intent, which is handed back to the screen as the
        // crop's answer.
        cropScreen.findViewById(R.id.butCrop).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(cropScreen).getResultCode());
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, shadowOf(cropScreen).getResultIntent());
        Bitmap preview = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.ivMVImage)).getDrawable()).getBitmap();
        assertEquals(200, preview.getWidth());
        assertEquals(200, preview.getHeight());
        // Pixels 2 px in from the top-left and bottom-right corners are green, so the 50 px red
        // strips of the 300x200 photo were cut away.
        for (int c : new int[]{preview.getPixel(2, 2), preview.getPixel(197, 197)}) {
            assertTrue(Color.green(c) > 200 && Color.red(c) < 60);
        }
        // The new picture clears the saved-file line, so the earlier video is no longer offered.
        assertEquals("", text(activity, R.id.tvFileName));

        clickAndAwaitToast(activity, R.id.butSave);
        // A width of 200 shows this save encoded the cropped picture instead of reusing the first
        // 480-wide video.
        assertEquals(200, track(savedVideo(activity), true).getVideoCodecMeta().getSize().getWidth());
    }

    @Test
    public void unreadableAudioFailsEachTimeWithoutAVideoOrAShare() throws Exception {
        File broken = new File(Environment.getExternalStorageDirectory(), "broken.mp3");
        // A nine-byte text file under an .mp3 name.
        Files.write(broken.toPath(), "not audio".getBytes());
        AudioToMVActivity activity = open(broken, true);
        clickAndAwaitToast(activity, R.id.butSave);
        assertEquals(activity.getString(R.string.save_failed), ShadowToast.getTextOfLatestToast());

        // Nothing was kept: the next share tries again, fails again and sends nothing.
        clickAndAwaitToast(activity, R.id.ibShareOther);
        // The share button encodes first, so it shows a second save_failed toast.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(activity.getString(R.string.save_failed), ShadowToast.getTextOfLatestToast());
        // 25 rounds of 20 ms give any late toast or share intent half a second to show up.
        for (int i = 0; i < 25; i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
        assertEquals(2, ShadowToast.shownToastCount());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Both failures leave the video folder empty.
        assertEquals(0, FileUtils.getVideoDir(activity).list().length);
    }

    @Test
    public void shareButtonsEncodeFirstThenSendToTheAppOrAChooser() throws Exception {
        // Opened for sharing, so the first press must encode before anything can be sent.
        AudioToMVActivity activity = open(wav, false);
        clickAndAwaitToast(activity, R.id.ibShareFaceBook);
        File video = savedVideo(activity);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/*", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.valrinor.music.dj3d.provider", stream.getAuthority());
        assertTrue(stream.getPath().endsWith(video.getName()));

        ComponentName youtube = new ComponentName("com.google.android.youtube", "com.google.android.youtube.Upload");
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND, "video/*");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(youtube);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(youtube, filter);
        activity.findViewById(R.id.ibShareYoutube).performClick();
        send = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.google.android.youtube", send.getPackage());
        assertEquals(stream, send.getParcelableExtra(Intent.EXTRA_STREAM));
        // The second share sends at once and adds no toast and no file, so the first encoding was
        // reused.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(1, video.getParentFile().list().length);
    }
}
