// Stand-in for the native audio converter (not available here): it reads and writes 16-bit PCM
// WAV only; any other input is reported as an IOException. Engine uses its WAV codec too.
package com.lordavia.audiofitplus.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

public class AudioConverter {

    public enum Format { WAV }

    // Chunk ids as little-endian ints: "RIFF", "WAVE", "fmt ", "data".
    private static final int RIFF = 0x46464952, WAVE = 0x45564157, FMT = 0x20746d66, DATA = 0x61746164;

    /** Decoded 16-bit PCM: interleaved samples (left, right for stereo). */
    public static final class Pcm {
        public final short[] samples;
        public final int channels;
        public final int sampleRate;

        public Pcm(short[] samples, int channels, int sampleRate) {
            this.samples = samples;
            this.channels = channels;
            this.sampleRate = sampleRate;
        }

        public int frames() {
            return samples.length / channels;
        }

        public long durationMs() {
            return frames() * 1000L / sampleRate;
        }
    }

    /**
     * Rewrites the file in place as a 16-bit PCM WAV, cut to durationMs when that is positive
     * and shorter than the audio. WAV is the only target format.
     *
     * @throws IOException when the file cannot be read or is not a 16-bit PCM WAV
     */
    public static void convert(File file, long durationMs, Format format) throws IOException {
        byte[] bytes = Files.readAllBytes(file.toPath());
        Pcm pcm = decode(bytes, 0, bytes.length);
        int frames = pcm.frames();
        if (durationMs > 0) {
            frames = (int) Math.min(frames, durationMs * pcm.sampleRate / 1000);
        }
        ByteBuffer data = ByteBuffer.allocate(frames * pcm.channels * 2).order(ByteOrder.LITTLE_ENDIAN);
        data.asShortBuffer().put(pcm.samples, 0, frames * pcm.channels);
        try (OutputStream out = new FileOutputStream(file)) {
            writeHeader(out, pcm.channels, pcm.sampleRate, data.capacity());
            out.write(data.array());
        }
    }

    /**
     * Decodes the WAV held in bytes[offset, offset + length): PCM (or extensible) format, 16 bits,
     * mono or stereo, any sample rate. A data chunk longer than the bytes left is cut to them.
     */
    public static Pcm decode(byte[] bytes, int offset, int length) throws IOException {
        ByteBuffer b = ByteBuffer.wrap(bytes, offset, length).order(ByteOrder.LITTLE_ENDIAN);
        // The int between "RIFF" and "WAVE" is the RIFF size, not needed here.
        if (length < 12 || b.getInt(offset) != RIFF || b.getInt(offset + 8) != WAVE) {
            throw new IOException("not a WAV file");
        }
        b.position(offset + 12);
        int format = 0, channels = 0, rate = 0, bits = 0;
        while (b.remaining() >= 8) {
            int id = b.getInt();
            long size = b.getInt() & 0xffffffffL;
            int start = b.position();
            if (id == FMT && size >= 16) {
                format = b.getShort(start) & 0xffff;
                channels = b.getShort(start + 2);
                rate = b.getInt(start + 4);
                bits = b.getShort(start + 14);
            } else if (id == DATA) {
                if ((format != 1 && format != 0xFFFE) || bits != 16 || channels < 1 || channels > 2 || rate <= 0) {
                    throw new IOException("not 16-bit PCM mono/stereo");
                }
                int count = (int) (Math.min(size, b.remaining()) / (2 * channels)) * channels;
                short[] samples = new short[count];
                b.asShortBuffer().get(samples);
                return new Pcm(samples, channels, rate);
            }
            // Chunks are padded to an even size.
            b.position(start + (int) Math.min(size + (size & 1), b.remaining()));
        }
        throw new IOException("no data chunk");
    }

    /** Writes the 44-byte header of a 16-bit PCM WAV whose sample data is dataBytes long. */
    public static void writeHeader(OutputStream out, int channels, int sampleRate, long dataBytes) throws IOException {
        ByteBuffer h = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        h.putInt(RIFF).putInt((int) (36 + dataBytes)).putInt(WAVE)
                .putInt(FMT).putInt(16).putShort((short) 1).putShort((short) channels)
                .putInt(sampleRate).putInt(sampleRate * channels * 2)
                .putShort((short) (channels * 2)).putShort((short) 16)
                .putInt(DATA).putInt((int) dataBytes);
        out.write(h.array());
    }
}
