// Stand-in for the native audio engine (not available here): it does the real work on 16-bit PCM
// WAV only (decoding, a playback clock per player, loops, jog, beat and waveform analysis, and the
// mix recording written as WAV). There is no sound device: nothing is played aloud, and the EQ and
// FX values are kept, not rendered.
package com.lordavia.audiofitplus.engine;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.lordavia.audiofitplus.utils.AudioConverter;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * Players are made by {@link #addToMain} (the two decks) and {@link #addToPool} (the sample
 * pads). Times are in ms of track time; the callbacks run on the main thread.
 */
public class Engine {

    /** Loop lengths in beats; a negative value n means 1/-n beat. Index 5 is one beat. */
    public static final int[] LOOPBEATS = {-32, -16, -8, -4, -2, 1, 2, 4, 8, 16, 32};

    /** Points per second of track time in the waveform buffers (as WaveFormView.FPS), values 0..255. */
    public static final int WAVE_FPS = 50;

    /** addToMain/addToPool answer this (below -1000) when the file cannot be opened. */
    private static final long ERROR_OPEN = -1001;
    /** Hop of the onset envelope used by the beat analysis. */
    private static final int HOP_MS = 5;
    /**
     * The smallest rise of the log energy from one hop to the next that counts as an onset: a
     * steady tone's energy ripples from hop to hop (up to about 0.25 above 80 Hz) in a pattern that
     * repeats, which would otherwise pass for beats.
     */
    private static final double ONSET_MIN_RISE = 0.3;
    /** The beat analysis compares the track with itself 1..BEATS beats later. */
    private static final int BEATS = 8;
    /** Sample rate of the recorded mix (stereo, 16-bit). */
    private static final int RECORD_RATE = 44100;

    public enum PlayerEvent {LoadSuccess, LoadError, HLSNetworkError, EOF, AnalyzerCompleted}

    public interface PlayerCallBack {
        void onPlayerEvent(long playerId, PlayerEvent playerEvent);

        /**
         * @param beatTimeMs     time of the first beat of the grid
         * @param rmsTrackBuffer RMS level per point, 0..255, {@link #WAVE_FPS} points per second
         * @param overviewBuffer peak level per point, 0..255, at the same rate
         */
        void onAnalyzerCompleted(long playerId, float beatTimeMs, char[] rmsTrackBuffer, char[] overviewBuffer);

        /** The engine changed the tempo itself (sync); tempoRate 1.0 is the original speed. */
        void onTempoChanged(long playerId, double tempoRate);

        /** The playing bpm (track bpm × tempo) changed. */
        void onBpmChanged(long playerId, double newBpm);
    }

    public interface RecordSaveListener {
        /** recordFileName is the written WAV, or null when nothing was recorded or it failed. */
        void onSaved(String recordFileName);
    }

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<Long, Player> players = new HashMap<>();
    private final Map<Long, PlayerCallBack> callbacks = new HashMap<>();
    /** The last player id loaded on deck 0 (A) and deck 1 (B); -1 and -2 before any. */
    private final long[] deckIds = {-1, -2};
    private long nextId = 1;
    /** 0 is all deck A, 100 all deck B; both at full level in the middle. */
    private int crossfader = 50;
    private Take take;

    public Engine(Context context) {
        this.context = context.getApplicationContext();
    }

    // ---- players

    /**
     * The callback for the player that {@link #addToMain} is next given this id for (the id a
     * deck had before, or its starting -1 / -2).
     */
    public void registerPlayerEvent(long playerId, PlayerCallBack callBack) {
        callbacks.put(playerId, callBack);
    }

    /**
     * Loads a track on the deck that playerId belonged to (-2 or deck B's last id: B, else A),
     * replacing that deck's previous player. Returns the new player's id, or a value below -1000
     * when the file cannot be opened. LoadSuccess then AnalyzerCompleted are posted, or LoadError
     * when the file is not a 16-bit PCM WAV.
     */
    public long addToMain(long playerId, String path) {
        PlayerCallBack callBack = callbacks.remove(playerId);
        File file = new File(path);
        if (!file.isFile() || !file.canRead()) {
            return ERROR_OPEN;
        }
        int deck = playerId == -2 || playerId == deckIds[1] ? 1 : 0;
        destroyPlayer(deckIds[deck]);
        long id = nextId++;
        deckIds[deck] = id;
        AudioConverter.Pcm pcm;
        try {
            byte[] bytes = Files.readAllBytes(file.toPath());
            pcm = AudioConverter.decode(bytes, 0, bytes.length);
        } catch (IOException e) {
            main.post(() -> {
                if (callBack != null) {
                    callBack.onPlayerEvent(id, PlayerEvent.LoadError);
                }
            });
            return id;
        }
        Player player = new Player(id, deck, pcm, false);
        players.put(id, player);
        if (callBack != null) {
            callbacks.put(id, callBack);
        }
        post(id, cb -> cb.onPlayerEvent(id, PlayerEvent.LoadSuccess));
        analyseBeats(player);
        char[] rms = new char[(int) Math.ceil(player.durationMs * WAVE_FPS / 1000.0)];
        char[] overview = new char[rms.length];
        waveform(pcm, rms, overview);
        post(id, cb -> {
            cb.onAnalyzerCompleted(id, (float) player.beatOffset, rms, overview);
            cb.onPlayerEvent(id, PlayerEvent.AnalyzerCompleted);
        });
        return id;
    }

    /** A pad sample from a raw resource (R.raw.*). A locked sample does not play. */
    public long addToPool(int rawResId, boolean locked) {
        try (InputStream in = context.getResources().openRawResource(rawResId)) {
            byte[] bytes = in.readAllBytes();
            return addToPool(AudioConverter.decode(bytes, 0, bytes.length), locked);
        } catch (IOException | Resources.NotFoundException e) {
            return ERROR_OPEN;
        }
    }

    /** A pad sample held in the file at path, in [offset, offset + length); length 0 is to the end. */
    public long addToPool(String path, int offset, int length, boolean locked) {
        try {
            byte[] bytes = Files.readAllBytes(new File(path).toPath());
            return addToPool(AudioConverter.decode(bytes, offset, length > 0 ? length : bytes.length - offset), locked);
        } catch (IOException | IndexOutOfBoundsException e) {
            return ERROR_OPEN;
        }
    }

    private long addToPool(AudioConverter.Pcm pcm, boolean locked) {
        long id = nextId++;
        players.put(id, new Player(id, -1, pcm, locked));
        return id;
    }

    public void destroyPlayer(long playerId) {
        Player p = players.remove(playerId);
        callbacks.remove(playerId);
        if (p != null) {
            rebase(p);
            main.removeCallbacksAndMessages(p);
        }
    }

    public void release() {
        for (Long id : new ArrayList<>(players.keySet())) {
            destroyPlayer(id);
        }
        callbacks.clear();
        main.removeCallbacksAndMessages(null);
        take = null;
    }

    public long getDurationMs(long playerId) {
        Player p = players.get(playerId);
        return p == null ? 0 : p.durationMs;
    }

    /** The play position in ms, 0 for an unknown player. */
    public double getCurrentPosition(long playerId) {
        Player p = players.get(playerId);
        return p == null ? 0 : Math.min(p.position(now()), p.durationMs);
    }

    public void seek(long playerId, double ms) {
        Player p = players.get(playerId);
        if (p != null) {
            rebase(p);
            p.anchorPos = Math.max(0, Math.min(ms, p.durationMs));
            schedule(p);
        }
    }

    public void onPlayPause(long playerId, boolean play) {
        onPlayPause(playerId, play, false);
    }

    /**
     * Starts or stops the player's clock. With updateToSyncState, a deck that starts while the
     * other deck plays is moved to the same place within the beat.
     */
    public void onPlayPause(long playerId, boolean play, boolean updateToSyncState) {
        Player p = players.get(playerId);
        if (p == null || (play && p.locked)) {
            return;
        }
        rebase(p);
        if (play && updateToSyncState) {
            alignBeat(p);
        }
        p.playing = play;
        schedule(p);
    }

    /** Whole-sample looping (the pads): the sample starts again at its end instead of ending. */
    public void setLoop(long playerId, boolean repeat) {
        Player p = players.get(playerId);
        if (p != null) {
            rebase(p);
            p.repeat = repeat;
            schedule(p);
        }
    }

    // ---- tempo and sync

    /** The track's own bpm found by the analysis, 0 when unknown. */
    public double getBpm(long playerId) {
        Player p = players.get(playerId);
        return p == null ? 0 : p.bpm;
    }

    /** The playing bpm: the track's bpm times the tempo. */
    public double getCurrentBpm(long playerId) {
        Player p = players.get(playerId);
        return p == null ? 0 : p.bpm * p.tempo;
    }

    /** Sets the speed (1.0 original); onBpmChanged reports the new playing bpm. */
    public void setTempo(long playerId, double tempoRate) {
        Player p = players.get(playerId);
        if (p != null) {
            rebase(p);
            p.tempo = tempoRate;
            schedule(p);
            if (p.bpm > 0) {
                post(playerId, cb -> cb.onBpmChanged(playerId, p.bpm * tempoRate));
            }
        }
    }

    /** Sets the tempo that makes this player's bpm the given one; reports onTempoChanged. */
    public void syncBpm(long playerId, double bpm) {
        Player p = players.get(playerId);
        if (p != null && p.bpm > 0 && bpm > 0) {
            double tempoRate = bpm / p.bpm;
            setTempo(playerId, tempoRate);
            post(playerId, cb -> cb.onTempoChanged(playerId, tempoRate));
        }
    }

    private void alignBeat(Player p) {
        Player other = p.deck < 0 ? null : players.get(deckIds[1 - p.deck]);
        if (other == null || !other.playing || other.bpm <= 0 || p.bpm <= 0) {
            return;
        }
        double otherBeat = 60000 / other.bpm, beat = 60000 / p.bpm;
        double phase = (other.position(now()) - other.beatOffset) / otherBeat;
        phase -= Math.floor(phase);
        double beatIndex = Math.floor((p.anchorPos - p.beatOffset) / beat);
        p.anchorPos = Math.max(0, Math.min(p.beatOffset + (beatIndex + phase) * beat, p.durationMs));
    }

    // ---- loops

    /**
     * Loops beats (see {@link #LOOPBEATS}) at the track's bpm. A new loop starts at the play
     * position, snapped back to the beat grid (of the loop length when shorter than a beat) when
     * snapToBeat; a running loop keeps its start and takes the new length. jumpToStart moves the
     * play position to the loop start at once. Nothing happens before the bpm is known.
     */
    public void loop(long playerId, int beats, boolean snapToBeat, boolean jumpToStart) {
        Player p = players.get(playerId);
        if (p == null || p.bpm <= 0) {
            return;
        }
        double beat = 60000 / p.bpm, length = beats > 0 ? beats * beat : beat / -beats;
        rebase(p);
        double start = p.anchorPos;
        if (p.loopEnd > p.loopStart) {
            start = p.loopStart;
        } else if (snapToBeat) {
            double grid = Math.min(length, beat);
            start = Math.max(0, p.beatOffset + Math.floor((start - p.beatOffset) / grid) * grid);
        }
        p.loopStart = start;
        p.loopEnd = Math.min(start + length, p.durationMs);
        if (jumpToStart) {
            p.anchorPos = start;
        }
        schedule(p);
    }

    /**
     * Leaves the loop; playback runs on from where it is. slip (a return to where the track would
     * be without the loop) is not modelled: the app always passes false.
     */
    public void exitLoop(long playerId, boolean slip) {
        Player p = players.get(playerId);
        if (p != null) {
            rebase(p);
            p.loopStart = p.loopEnd = 0;
            schedule(p);
        }
    }

    // ---- jog (scratch: the position follows the platter while it is held)

    /**
     * @param msPerTurn     ms of track for one full turn (360 jogTick units)
     * @param mode          jog mode; only scratching is modelled
     * @param scratchSlipMs not modelled
     */
    public void jogTouchBegin(long playerId, int msPerTurn, int mode, int scratchSlipMs) {
        Player p = players.get(playerId);
        if (p != null) {
            rebase(p);
            p.jogging = true;
            p.jogWasPlaying = p.playing;
            p.jogStart = p.anchorPos;
            p.jogMsPerUnit = msPerTurn / 360.0;
            p.playing = false;
            schedule(p);
        }
    }

    /**
     * @param value the turn since jogTouchBegin in degrees; the bend arguments belong to a pitch
     *              bend mode that the app does not use
     */
    public void jogTick(long playerId, int value, boolean bendStretch, float bendMaxPercent, int bendHoldMs,
                        boolean parameterMode) {
        Player p = players.get(playerId);
        if (p != null && p.jogging) {
            p.anchorPos = Math.max(0, Math.min(p.jogStart + value * p.jogMsPerUnit, p.durationMs));
        }
    }

    /** Lets go of the platter: a player that was playing runs on from the jog position. */
    public void jogTouchEnd(long playerId, float decelerate, boolean synchronisedStart) {
        Player p = players.get(playerId);
        if (p != null && p.jogging) {
            p.jogging = false;
            p.anchorTime = now();
            p.playing = p.jogWasPlaying;
            schedule(p);
        }
    }

    // ---- mixer values

    /** Volume 0..100; weights the player in the recording. */
    public void onVol(long playerId, int volume) {
        Player p = players.get(playerId);
        if (p != null) {
            rebase(p);
            p.volume = volume;
        }
    }

    /** 0..100 from deck A to deck B; weights the decks in the recording. */
    public void onCrossfader(int value) {
        for (Player p : players.values()) {
            rebase(p);
        }
        crossfader = value;
    }

    /** Gain of EQ band 1 (low), 2 (mid) or 3 (high); kept, not rendered. */
    public void onEQBand(long playerId, int band, float gain) {
        Player p = players.get(playerId);
        if (p != null) {
            p.eq[band] = gain;
        }
    }

    /** Effect type (index in fx_types); kept, not rendered. */
    public void onFxSelect(long playerId, int fxType) {
        Player p = players.get(playerId);
        if (p != null) {
            p.fxType = fxType;
        }
    }

    public void onFxValue(long playerId, int effectId, int value) {
        Player p = players.get(playerId);
        if (p != null) {
            p.fxOn = true;
            p.fxId = effectId;
            p.fxValue = value;
        }
    }

    public void onFxOff(long playerId) {
        Player p = players.get(playerId);
        if (p != null) {
            p.fxOn = false;
        }
    }

    // ---- recording

    /** Starts a take; path names it (getRecordFileName adds ".wav"). */
    public void startRecord(String path) {
        for (Player p : players.values()) {
            rebase(p);
        }
        take = new Take(path, now());
    }

    public void stopRecord() {
        if (take != null && take.end < 0) {
            for (Player p : players.values()) {
                rebase(p);
            }
            take.end = now();
        }
    }

    /** The finished take's file name with ".wav", or null when there is none or nothing played in it. */
    public String getRecordFileName() {
        if (take == null || take.end < 0 || take.segments.isEmpty()) {
            return null;
        }
        String name = new File(take.path).getName();
        return name.endsWith(".wav") ? name : name + ".wav";
    }

    /**
     * Writes the take to path as a stereo 16-bit WAV: what each player played, weighted by its
     * volume and (decks only) the crossfader. listener gets path, or null when nothing was
     * recorded or writing failed.
     */
    public void saveRecord(RecordSaveListener listener, String path) {
        stopRecord();
        String saved = null;
        if (getRecordFileName() != null) {
            try {
                render(take, path);
                saved = path;
            } catch (IOException e) {
                new File(path).delete();
            }
        }
        take = null;
        String result = saved;
        main.post(() -> listener.onSaved(result));
    }

    public void cancelRecord() {
        take = null;
    }

    private void render(Take t, String path) throws IOException {
        long frames = (t.end - t.start) * RECORD_RATE / 1000;
        float[] mix = new float[RECORD_RATE * 2];
        ByteBuffer bytes = ByteBuffer.allocate(mix.length * 2).order(ByteOrder.LITTLE_ENDIAN);
        try (OutputStream out = new BufferedOutputStream(new FileOutputStream(path))) {
            AudioConverter.writeHeader(out, 2, RECORD_RATE, frames * 4);
            // One second of output at a time.
            for (long block = 0; block < frames; block += RECORD_RATE) {
                int count = (int) Math.min(RECORD_RATE, frames - block);
                Arrays.fill(mix, 0);
                for (Segment s : t.segments) {
                    long from = Math.max(block, (s.state.anchorTime - t.start) * RECORD_RATE / 1000);
                    long to = Math.min(block + count, (s.to - t.start) * RECORD_RATE / 1000);
                    for (long f = from; f < to; f++) {
                        s.state.mixFrame(s.state.position(t.start + f * 1000.0 / RECORD_RATE), s.gain,
                                mix, (int) (f - block) * 2);
                    }
                }
                bytes.clear();
                for (int i = 0; i < count * 2; i++) {
                    bytes.putShort((short) Math.max(-32768, Math.min(32767, Math.round(mix[i]))));
                }
                out.write(bytes.array(), 0, count * 4);
            }
        }
    }

    // ---- clock

    private static long now() {
        return SystemClock.uptimeMillis();
    }

    /**
     * Moves the player's anchor to now (the position reached so far). Called before every change
     * of its state; while recording, the stretch played since the last anchor becomes a segment.
     */
    private void rebase(Player p) {
        long now = now();
        if (take != null && take.end < 0 && p.playing && now > p.anchorTime) {
            float gain = p.volume / 100f;
            if (p.deck == 0) {
                gain *= Math.min(1f, (100 - crossfader) / 50f);
            } else if (p.deck == 1) {
                gain *= Math.min(1f, crossfader / 50f);
            }
            take.segments.add(new Segment(p.copy(), now, gain));
        }
        p.anchorPos = Math.min(p.position(now), p.durationMs);
        p.anchorTime = now;
    }

    /** Schedules the end-of-track check of a playing player that neither loops nor repeats. */
    private void schedule(Player p) {
        main.removeCallbacksAndMessages(p);
        if (p.playing && p.tempo > 0 && !p.repeat && p.loopEnd <= p.loopStart) {
            double left = Math.max(0, (p.durationMs - p.position(now())) / p.tempo);
            main.postAtTime(() -> checkEnd(p), p, now() + (long) Math.ceil(left));
        }
    }

    private void checkEnd(Player p) {
        if (p.position(now()) < p.durationMs) {
            schedule(p);
            return;
        }
        rebase(p);
        p.playing = false;
        p.anchorPos = 0;
        post(p.id, cb -> cb.onPlayerEvent(p.id, PlayerEvent.EOF));
    }

    /** Posts an event to the player's callback on the main thread, unless the player is gone by then. */
    private void post(long playerId, Consumer<PlayerCallBack> event) {
        main.post(() -> {
            PlayerCallBack cb = callbacks.get(playerId);
            if (cb != null && players.containsKey(playerId)) {
                event.accept(cb);
            }
        });
    }

    // ---- analysis

    /**
     * Finds the bpm (60..180, to 0.01) and the first beat: an onset envelope (rise of the log
     * energy per 5 ms, by ONSET_MIN_RISE at least) is autocorrelated, each bpm scores the
     * autocorrelation at 1..BEATS beats, and the beat phase is the one whose beats land on the
     * most onset strength. bpm stays 0 when no beat stands out (silence, a plain tone).
     */
    private static void analyseBeats(Player p) {
        AudioConverter.Pcm pcm = p.pcm;
        int hops = (int) (p.durationMs / HOP_MS);
        double[] onset = new double[hops];
        double previous = 0, mean = 0;
        for (int i = 0; i < hops; i++) {
            int from = (int) ((long) i * pcm.sampleRate * HOP_MS / 1000) * pcm.channels;
            int to = (int) ((long) (i + 1) * pcm.sampleRate * HOP_MS / 1000) * pcm.channels;
            double energy = 0;
            for (int j = from; j < to; j++) {
                energy += (double) pcm.samples[j] * pcm.samples[j];
            }
            double level = Math.log1p(1000 * energy / Math.max(1, to - from) / (32768.0 * 32768.0));
            onset[i] = level - previous >= ONSET_MIN_RISE ? level - previous : 0;
            previous = level;
            mean += onset[i] / hops;
        }
        int maxLag = Math.min(hops - 1, BEATS * 60000 / 60 / HOP_MS);
        double[] ac = new double[Math.max(0, maxLag) + 2];
        for (int lag = 1; lag <= maxLag; lag++) {
            for (int i = 0; i + lag < hops; i++) {
                ac[lag] += (onset[i] - mean) * (onset[i + lag] - mean);
            }
        }
        double bestScore = 0;
        for (int c = 6000; c <= 18000; c++) {
            double lag = 60000.0 / (c / 100.0) / HOP_MS, score = 0;
            if (lag > maxLag) {
                continue;
            }
            for (int k = 1; k <= BEATS && k * lag <= maxLag; k++) {
                int l = (int) (k * lag);
                double f = k * lag - l;
                score += ac[l] * (1 - f) + ac[l + 1] * f;
            }
            if (score > bestScore) {
                bestScore = score;
                p.bpm = c / 100.0;
            }
        }
        if (p.bpm <= 0) {
            return;
        }
        // Refines the beat length from the centre of each autocorrelation peak near k beats
        // (a least-squares line through 0), as the grid alone falls between hops.
        double lag = 60000 / p.bpm / HOP_MS, num = 0, den = 0;
        for (int k = 1; k <= BEATS && k * lag + 2 <= maxLag; k++) {
            int n = (int) Math.round(k * lag);
            double sum = 0, moment = 0;
            for (int l = n - 2; l <= n + 2; l++) {
                sum += Math.max(0, ac[l]);
                moment += Math.max(0, ac[l]) * l;
            }
            if (sum > 0) {
                num += k * moment / sum;
                den += k * k;
            }
        }
        if (den > 0) {
            p.bpm = Math.round(6000000 / (num / den * HOP_MS)) / 100.0;
        }
        lag = 60000 / p.bpm / HOP_MS;
        double best = -1;
        for (int phase = 0; phase < lag; phase++) {
            double sum = 0;
            for (double t = phase; Math.round(t) < hops; t += lag) {
                sum += onset[(int) Math.round(t)];
            }
            if (sum > best) {
                best = sum;
                p.beatOffset = phase * HOP_MS;
            }
        }
    }

    /** Fills the peak and RMS level (0..255) of each 1/WAVE_FPS second of audio. */
    private static void waveform(AudioConverter.Pcm pcm, char[] rms, char[] peak) {
        for (int i = 0; i < rms.length; i++) {
            int from = (int) ((long) i * pcm.sampleRate / WAVE_FPS) * pcm.channels;
            int to = (int) Math.min(pcm.samples.length, ((long) (i + 1) * pcm.sampleRate / WAVE_FPS) * pcm.channels);
            double sum = 0;
            int max = 0;
            for (int j = from; j < to; j++) {
                sum += (double) pcm.samples[j] * pcm.samples[j];
                max = Math.max(max, Math.abs(pcm.samples[j]));
            }
            rms[i] = (char) Math.min(255, Math.round(Math.sqrt(sum / Math.max(1, to - from)) * 255 / 32768));
            peak[i] = (char) Math.min(255, Math.round(max * 255.0 / 32768));
        }
    }

    // ---- state

    private static final class Player implements Cloneable {
        final long id;
        /** 0 deck A, 1 deck B, -1 a pad sample (not on the crossfader). */
        final int deck;
        final AudioConverter.Pcm pcm;
        final long durationMs;
        final boolean locked;

        /** The clock: position anchorPos at uptime anchorTime, advancing at tempo while playing. */
        boolean playing;
        double anchorPos;
        long anchorTime = now();
        double tempo = 1;
        boolean repeat;
        double loopStart, loopEnd;

        double bpm, beatOffset;
        boolean jogging, jogWasPlaying;
        double jogStart, jogMsPerUnit;

        int volume = 100;
        final float[] eq = {1, 1, 1, 1};
        int fxType, fxId, fxValue;
        boolean fxOn;

        Player(long id, int deck, AudioConverter.Pcm pcm, boolean locked) {
            this.id = id;
            this.deck = deck;
            this.pcm = pcm;
            this.durationMs = pcm.durationMs();
            this.locked = locked;
        }

        /** Position at uptime now, wrapped into the loop; past durationMs once the end is reached. */
        double position(double now) {
            double pos = anchorPos + (playing ? (now - anchorTime) * tempo : 0);
            if (loopEnd > loopStart && pos >= loopEnd) {
                pos = loopStart + (pos - loopStart) % (loopEnd - loopStart);
            } else if (repeat && durationMs > 0 && pos >= durationMs) {
                pos %= durationMs;
            }
            return pos;
        }

        /** Adds the frame at positionMs, times gain, to mix[index] (left) and mix[index + 1] (right). */
        void mixFrame(double positionMs, float gain, float[] mix, int index) {
            long frame = (long) (positionMs * pcm.sampleRate / 1000);
            if (frame >= 0 && frame < pcm.frames()) {
                int i = (int) frame * pcm.channels;
                mix[index] += pcm.samples[i] * gain;
                mix[index + 1] += pcm.samples[i + pcm.channels - 1] * gain;
            }
        }

        Player copy() {
            try {
                return (Player) clone();
            } catch (CloneNotSupportedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** What one player played during a take: its state from state.anchorTime until uptime to. */
    private static final class Segment {
        final Player state;
        final long to;
        final float gain;

        Segment(Player state, long to, float gain) {
            this.state = state;
            this.to = to;
            this.gain = gain;
        }
    }

    private static final class Take {
        final String path;
        final long start;
        /** -1 while recording. */
        long end = -1;
        final List<Segment> segments = new ArrayList<>();

        Take(String path, long start) {
            this.path = path;
            this.start = start;
        }
    }
}
