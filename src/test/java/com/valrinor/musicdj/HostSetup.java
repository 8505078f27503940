package com.valrinor.musicdj;

import android.content.ContentProvider;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.valrinor.musicdj.host.MediaStoreProvider;

import org.jcodec.containers.mp4.MP4Util;
import org.jcodec.containers.mp4.boxes.MovieBox;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;

/**
 * The host stand-ins that the tests and the start (AppStart) install before they drive the app, and
 * a writer for the WAV files they give it.
 */
public final class HostSetup {

    private HostSetup() {
    }

    /**
     * Registers MediaStoreProvider for authority "media" in place of Robolectric's FakeMediaProvider,
     * and gives every MediaPlayer data source its file's real duration, ready at once. FileProvider
     * keeps its roots in a static cache, while each test has new storage folders: it is cleared.
     */
    public static MediaStoreProvider install() {
        ProviderInfo info = new ProviderInfo();
        // RingtoneManager adds the user id to an external ringtone URI ("0@media"); the device's
        // resolver takes it off again, Robolectric's does not, so the provider answers that name too.
        Uri withUser = ContentProvider.maybeAddUserId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                RuntimeEnvironment.getApplication().getUserId());
        info.authority = MediaStore.AUTHORITY + ";" + withUser.getAuthority();
        MediaStoreProvider provider = Robolectric.buildContentProvider(MediaStoreProvider.class).create(info).get();
        ShadowMediaPlayer.setMediaInfoProvider(
                dataSource -> new ShadowMediaPlayer.MediaInfo((int) durationMs(dataSource), 0));
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        return provider;
    }

    /**
     * The length of a data source's file (a path, as the app gives them, or a file: URI): from the
     * WAV header, or from the movie header of an MP4 (the videos the app makes); 0 otherwise.
     */
    private static long durationMs(DataSource dataSource) {
        String source = ReflectionHelpers.getField(dataSource, "dataSource");
        File file = new File(source.startsWith("file:") ? Uri.parse(source).getPath() : source);
        if (file.getName().toLowerCase(Locale.ROOT).endsWith(".mp4")) {
            try {
                MovieBox movie = MP4Util.parseMovie(file);
                return movie.getDuration() * 1000 / movie.getTimescale();
            } catch (IOException | RuntimeException e) {
                return 0;
            }
        }
        return MediaStoreProvider.wavDurationMs(file);
    }

    /**
     * Writes the samples as a 16-bit PCM mono WAV file (parent folders made as needed).
     */
    public static File writeWav(File file, int sampleRate, short[] samples) throws IOException {
        ByteBuffer wav = ByteBuffer.allocate(44 + samples.length * 2).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples.length * 2)
                .put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(sampleRate).putInt(sampleRate * 2)
                .putShort((short) 2).putShort((short) 16)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples.length * 2);
        for (short sample : samples) {
            wav.putShort(sample);
        }
        file.getAbsoluteFile().getParentFile().mkdirs();
        Files.write(file.toPath(), wav.array());
        return file;
    }

    /**
     * A sine tone of the given pitch and length, at three quarters of full scale.
     */
    public static short[] tone(int sampleRate, double hz, int ms) {
        short[] samples = new short[(int) ((long) sampleRate * ms / 1000)];
        for (int i = 0; i < samples.length; i++) {
            samples[i] = (short) (Math.sin(2 * Math.PI * hz * i / sampleRate) * 24000);
        }
        return samples;
    }

    /**
     * A click track: a 10 ms burst of 1 kHz on every beat of the tempo, silence in between.
     */
    public static short[] clickTrack(int sampleRate, double bpm, int ms) {
        short[] samples = new short[(int) ((long) sampleRate * ms / 1000)];
        double beat = sampleRate * 60 / bpm;
        short[] click = tone(sampleRate, 1000, 10);
        for (double start = 0; start < samples.length; start += beat) {
            int from = (int) Math.round(start);
            System.arraycopy(click, 0, samples, from, Math.min(click.length, samples.length - from));
        }
        return samples;
    }
}
