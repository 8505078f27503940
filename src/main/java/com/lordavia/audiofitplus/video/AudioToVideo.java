package com.lordavia.audiofitplus.video;

import android.graphics.Bitmap;

import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.common.AudioFormat;
import org.jcodec.common.Codec;
import org.jcodec.common.MuxerTrack;
import org.jcodec.common.VideoCodecMeta;
import org.jcodec.common.VideoEncoder;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Packet;
import org.jcodec.common.model.Picture;
import org.jcodec.common.model.Size;
import org.jcodec.containers.mp4.muxer.MP4Muxer;
import org.jcodec.containers.mp4.muxer.PCMMP4MuxerTrack;
import org.jcodec.scale.ColorUtil;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Makes an MP4 from a 16-bit PCM WAV file and a picture: the picture as an H.264 video track,
 * one frame every FRAME_SECONDS seconds, lasting exactly as long as the audio, and the audio as a
 * PCM track.
 * Other audio input throws an IOException.
 */
public class AudioToVideo {
    /**
     * Longest side of the encoded picture. Larger pictures are scaled down so encoding stays
     * quick.
     */
    private static final int MAX_SIZE = 720;
    /**
     * Seconds each video frame is shown. The picture never changes, so few frames are encoded.
     */
    private static final int FRAME_SECONDS = 5;

    private final String audioPath;
    private final Bitmap bitmap;
    private final String outputPath;

    public AudioToVideo(String audioPath, Bitmap bitmap, String outputPath) {
        this.audioPath = audioPath;
        this.bitmap = bitmap;
        this.outputPath = outputPath;
    }

    /**
     * Writes the video to outputPath. Runs on the calling thread.
     */
    public void execute() throws IOException {
        float scale = Math.min(1f, MAX_SIZE / (float) Math.max(bitmap.getWidth(), bitmap.getHeight()));
        // YUV 4:2:0 needs even sides.
        int width = Math.max(2, Math.round(bitmap.getWidth() * scale) & ~1);
        int height = Math.max(2, Math.round(bitmap.getHeight() * scale) & ~1);
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
        int[] pixels = new int[width * height];
        scaled.getPixels(pixels, 0, width, 0, 0, width, height);
        write(pixels, width, height);
    }

    private void write(int[] pixels, int width, int height) throws IOException {
        RandomAccessFile in = new RandomAccessFile(audioPath, "r");
        SeekableByteChannel out = null;
        try {
            // RIFF header, then chunks up to "data". "fmt " gives the sample layout.
            ByteBuffer riff = read(in, 12);
            if (riff.getInt(0) != 0x46464952 || riff.getInt(8) != 0x45564157) { // "RIFF", "WAVE"
                throw new IOException("not a WAV file: " + audioPath);
            }
            int format = 0, channels = 0, sampleRate = 0, bits = 0;
            long dataSize;
            while (true) {
                ByteBuffer chunk = read(in, 8);
                int id = chunk.getInt();
                long size = chunk.getInt() & 0xffffffffL;
                if (id == 0x61746164) { // "data"
                    dataSize = size;
                    break;
                } else if (id == 0x20746d66) { // "fmt "
                    ByteBuffer fmt = read(in, (int) size);
                    format = fmt.getShort() & 0xffff;
                    channels = fmt.getShort();
                    sampleRate = fmt.getInt();
                    fmt.position(14);
                    bits = fmt.getShort();
                    in.skipBytes((int) (size & 1));
                } else {
                    // Chunks are padded to an even size.
                    in.seek(in.getFilePointer() + size + (size & 1));
                }
            }
            // 1 is PCM, 0xFFFE the extensible form that also holds PCM.
            if ((format != 1 && format != 0xFFFE) || bits != 16 || channels <= 0 || sampleRate <= 0) {
                throw new IOException("not a 16-bit PCM WAV file: " + audioPath);
            }
            int frameSize = channels * 2;
            long totalFrames = Math.min(dataSize, in.length() - in.getFilePointer()) / frameSize;

            out = NIOUtils.writableChannel(new File(outputPath));
            MP4Muxer muxer = MP4Muxer.createMP4MuxerToChannel(out);

            // Audio: copied as it is, one second per block. The track keeps each buffer until it
            // writes its chunk, so every block gets a new one.
            PCMMP4MuxerTrack audioTrack = muxer.addPCMAudioTrack(new AudioFormat(sampleRate, 16, channels, true, false));
            for (long frame = 0; frame < totalFrames; frame += sampleRate) {
                ByteBuffer block = ByteBuffer.allocate((int) Math.min(sampleRate, totalFrames - frame) * frameSize);
                in.readFully(block.array());
                audioTrack.addSamples(block);
            }

            // Video: the picture every FRAME_SECONDS, in the audio's timescale so the frame
            // durations add up to exactly totalFrames samples.
            H264Encoder encoder = H264Encoder.createH264Encoder();
            Picture yuv = Picture.create(width, height, encoder.getSupportedColorSpaces()[0]);
            ColorUtil.getTransform(ColorSpace.RGB, yuv.getColor()).transform(toRgbPicture(pixels, width, height), yuv);
            MuxerTrack videoTrack = muxer.addVideoTrack(Codec.H264,
                    VideoCodecMeta.createSimpleVideoCodecMeta(new Size(width, height), yuv.getColor()));
            ByteBuffer buffer = ByteBuffer.allocate(encoder.estimateBufferSize(yuv));
            long frameNo = 0;
            long frameDuration = (long) sampleRate * FRAME_SECONDS;
            for (long pts = 0; pts < totalFrames; pts += frameDuration) {
                buffer.clear();
                VideoEncoder.EncodedFrame encoded = encoder.encodeFrame(yuv, buffer);
                videoTrack.addFrame(Packet.createPacket(NIOUtils.clone(encoded.getData()), pts, sampleRate,
                        Math.min(frameDuration, totalFrames - pts), frameNo++,
                        encoded.isKeyFrame() ? Packet.FrameType.KEY : Packet.FrameType.INTER, null));
            }
            muxer.finish();
        } finally {
            NIOUtils.closeQuietly(out);
            in.close();
        }
    }

    /**
     * Reads n bytes as a little-endian buffer.
     */
    private static ByteBuffer read(RandomAccessFile in, int n) throws IOException {
        byte[] bytes = new byte[n];
        in.readFully(bytes);
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    }

    /**
     * ARGB pixels to a jcodec RGB picture, whose samples are stored minus 128.
     */
    private static Picture toRgbPicture(int[] pixels, int width, int height) {
        Picture rgb = Picture.create(width, height, ColorSpace.RGB);
        byte[] data = rgb.getPlaneData(0);
        for (int i = 0, off = 0; i < pixels.length; i++, off += 3) {
            int argb = pixels[i];
            data[off] = (byte) (((argb >> 16) & 0xff) - 128);
            data[off + 1] = (byte) (((argb >> 8) & 0xff) - 128);
            data[off + 2] = (byte) ((argb & 0xff) - 128);
        }
        return rgb;
    }
}
