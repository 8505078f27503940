/*
 * Drives a two-deck DJ screen over an audio Engine: decks A and B each own an engine player id, a
 * platter, two waveform views, a time label and tempo, EQ, effect, loop and cue controls, while
 * twelve pads play pooled samples. Listeners and onClick turn gestures into engine calls, and
 * callbacks registered in loadTrackA/loadTrackB set the loaded and analyzed flags that gate sync,
 * loop and cue features. PlaybackHandler refreshes each playing deck every 100 ms and applies
 * delayed seeks after platter drags. Recording runs through stop, a save dialog, WAV conversion on
 * a pool thread and a result dialog.
 */
package com.valrinor.musicdj.pro3d;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.app.more.Constant;
import com.velrenix.unust.intertialadsexitloadingandmoreapp.ModUtils;
import com.velrenix.unust.intertialadsexitloadingandmoreapp.Statics;
import com.velrenix.unust.intertialadsexitloadingandmoreapp.WallActivity;
import com.valrinor.music.dj3d.R;
import com.valrinor.musicdj.MyApp;
import com.modder.PermissionUtils;
import com.lordavia.base.core.AdLoader;
import com.lordavia.lib.core.AppLog;
import com.lordavia.lib.core.util.TimeFormatter;
import com.lordavia.audiofitplus.AppConfig;
import com.lordavia.audiofitplus.engine.Engine;
import com.lordavia.audiofitplus.utils.AudioConverter;
import com.lordavia.audiofitplus.widget.EffectTouchView;
import com.lordavia.audiofitplus.widget.RotatView;
import com.lordavia.audiofitplus.widget.VerticalSeekBar;
import com.lordavia.common.AppSetup;
import com.lordavia.common.FileUtils;
import com.lordavia.common.ads.InterstitialAdManager;
import com.lordavia.common.ads.NativeAdManager;
import com.lordavia.common.util.MarketUtils;
import com.lordavia.common.widget.AdProgressDialog;
import com.lordavia.common.widget.AudioDetailDialog;
import com.lordavia.common.widget.FullWaveFormView;
import com.lordavia.common.widget.MessageDialog;
import com.lordavia.common.widget.RecordSaveDialog;
import com.lordavia.common.widget.RollWaveFormView;
import com.lordavia.common.widget.WaveFormView;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MainActivity extends BaseAdActivity implements
        View.OnClickListener, View.OnLongClickListener {
    /**
     * Set to this in onCreate and handed out by returnMainActivity; nothing in this class clears
     * it, so it keeps the last created instance.
     */
    public static MainActivity mainActivity;
    /**
     * Created in onCreate after initViews; carries the per-deck position ticks (what 1 and 2) and
     * the delayed post-drag seeks (what 3 and 4).
     */
    private PlaybackHandler playbackHandler;
    /**
     * Track lengths in milliseconds, read from the engine on LoadSuccess; the time labels show
     * duration minus current position.
     */
    private long durationA, durationB;
    private SeekBar tempoSeekBarA, tempoSeekBarB;
    private RotatView platterA, platterB;
    private ImageButton awardButton;
    private ImageButton settingsButton;
    private ImageButton addMusicButtonA, addMusicButtonB;
    private TextView timeLabelA, timeLabelB;
    private TextView titleLabelA, titleLabelB;
    private Button cueButtonA, cueButtonB, syncButtonA, syncButtonB;
    private ImageButton playButtonA, playButtonB;
    private LinearLayout adContainer;   //广告界面
    private AdLoader adView;
    private ImageButton loopToggle, eqToggle, fxToggle, recordButton;
    private View mixerPanel;

    private LinearLayout eqPanelA, eqPanelB;
    private VerticalSeekBar volSliderA, highSliderA, lowSliderA, midSliderA;

    private VerticalSeekBar volSliderB, lowSliderB, midSliderB, highSliderB;

    private LinearLayout fxPanelA, fxPanelB;
    private EffectTouchView fxViewB, fxViewA;
    private Spinner fxSpinnerA,fxSpinnerB;
    private View fxLockA, fxLockB;
    private boolean fxTouchedA, fxTouchedB;

    private LinearLayout loopPanelA, loopPanelB;
    private View slipLayoutA, slipLayoutB;
    private View slipButtonA, slipButtonB;
    private View clearButtonA, clearButtonB;
    private View loopAddA, loopMinusA, loopAddB, loopMinusB;
    private Button loopBpmButtonA, loopBpmButtonB;
    private View cuePadA1, cuePadA2, cuePadA3, cuePadA4, cuePadA5, cuePadA6, cuePadA7, cuePadA8;
    private View cuePadB1, cuePadB2, cuePadB3, cuePadB4, cuePadB5, cuePadB6, cuePadB7, cuePadB8;

    //waveform
    private boolean recording;
    private FullWaveFormView waveViewA, waveViewB;
    private RollWaveFormView rollWaveA, rollWaveB;

    private View rollWaveLayout, fullWaveLayout;

    private View smallWaveSwitch;
    private View bigWaveSwitch;
    //PlaybackState
    private boolean wasPlayingA, wasPlayingB;
    /**
     * Platter angle at the moment a drag began; onDegreeChanged sends the engine the angle moved
     * since then, not the absolute angle.
     */
    private float platterStartA, platterStartB;

    private AdProgressDialog savingDialog;

    //platform
    private Engine engine;
    /**
     * Engine player ids for the two decks. addToMain replaces them when a track loads, and
     * showLoadErrorA, showLoadErrorB and unloadTrackB put them back to -1 and -2.
     */
    private long playerIdA = -1, playerIdB = -2;
    private Uri trackUriA;
    private Uri trackUriB;

    /**
     * loadedX turns true on the engine's LoadSuccess event and is what lets play, cue and hot cues
     * act instead of opening the picker; analyzedX turns true once analysis completes and gates
     * sync, the loop button and the slip strip. pickingTrackX is true while the picker is open, so
     * a platter tap cannot open it a second time.
     */
    private boolean loadedA      = false;
    private boolean loadedB      = false;
    private boolean analyzedA    = false;
    private boolean analyzedB    = false;
    private boolean pickingTrackA = false;
    private boolean pickingTrackB = false;

    //play control
    boolean playingA = false;
    /**
     * UI play state of each deck; PlaybackHandler reposts its tick only while the matching flag is
     * true, and an EOF callback sets it back to false.
     */
    boolean playingB = false;

    private List<View> loopButtonsA = new ArrayList<>();
    private List<View> loopButtonsB = new ArrayList<>();
    /**
     * Index into Engine.LOOPBEATS for the manual loop button; starts at 5 and the add and minus
     * buttons hold it between 0 and 10. Negative entries in that table are drawn as fractions by
     * updateLoopLabel.
     */
    private int loopBeatIndexA = 5;
    private int loopBeatIndexB = 5;

    private List<View> cuePadsA = new ArrayList<>();
    private List<View> cuePadsB = new ArrayList<>();

    /**
     * Cue positions in milliseconds per deck: key 0 is the main CUE button and keys 1 to 8 are the
     * hot-cue pads, so both kinds share one map without clashing.
     */
    private Map<Integer,Double> cuePointsA = new HashMap<>();
    private Map<Integer,Double> cuePointsB = new HashMap<>();

    private List<View> padViews = new ArrayList<>();
    private Map<View, Object> padSounds = new HashMap<>();  // type in (Integer, String)
    /**
     * Engine pool player id per pad, filled in initViews from addToPool; the pad tap and
     * long-press handlers look it up to seek, loop and play that sample.
     */
    private Map<View, Long> padPlayerIds = new HashMap<>();

    /**
     * Lock overlay views for pads 4, 6, 10 and 12, the same four pads isPadLocked guards;
     * hideLockedPads makes them GONE.
     */
    private List<View> lockedPads = new ArrayList<>();


    //wave touch control
    private View.OnTouchListener waveTouchListener = new View.OnTouchListener() {
        // Seeks a deck by dragging on its full waveform. Only MOVE and UP seek; the x offset
        // becomes milliseconds as x * 1000 / fps, so with fps 50 a touch at x = 300 lands at 6000
        // ms. Every event, DOWN included, is consumed once the wave is ready, which is what lets
        // MOVE and UP reach this listener; before that false is returned and nothing happens.
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            boolean consumed = false;

            if (view == waveViewA) {
                if (waveViewA.isWaveReady()) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_MOVE:
                        case MotionEvent.ACTION_UP:
                            double seekTime = (event.getX() * 1000) / waveViewA.getFps();
                            engine.seek(playerIdA, seekTime);
                            if (playingA) {
                                // Play is re-issued after the seek so a deck that was playing
                                // carries on from the new spot.
                                engine.onPlayPause(playerIdA,true);
                            }

                            double currentTime = engine.getCurrentPosition(playerIdA);  //in ms
                            waveViewA.setPlayPosition(currentTime);
                            rollWaveA.setPlayPosition(currentTime);

                            // The platter angle is position / 10, one degree per 10 ms, the same
                            // scale used by setMaxDegree and onDegreeEnd.
                            platterA.setDegree((float) (currentTime / 10));
                            // Remaining time: with duration 180000 and position 60000 the label
                            // shows minus the formatted 120000 ms.
                            timeLabelA.setText("-" + TimeFormatter.format((long) (durationA - currentTime)));
                            break;
                    }
                    consumed = true;
                }
            } else {
                // Deck B path, reached for any view other than waveViewA; the listener is attached
                // only to the two full waveforms.
                if (waveViewB.isWaveReady()) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_MOVE:
                        case MotionEvent.ACTION_UP:
                            double seekTime = (event.getX() * 1000) / waveViewB.getFps();
                            engine.seek(playerIdB, seekTime);
                            if (playingB) {
                                engine.onPlayPause(playerIdB,true);
                            }

                            double currentTime = engine.getCurrentPosition(playerIdB);
                            waveViewB.setPlayPosition(currentTime);
                            rollWaveB.setPlayPosition(currentTime);
                            platterB.setDegree((float) (currentTime / 10));
                            timeLabelB.setText("-" + TimeFormatter.format((long) (durationB - currentTime)));

                            break;
                    }
                    consumed = true;
                }
            }
            return consumed;
        }
    };

    //pad click
    private View.OnClickListener padClickListener = new View.OnClickListener() {
        // Tap on a pad whose sound is a resource id. A selected pad is looping, so the tap turns
        // looping off, pauses it and deselects it; an unselected pad restarts from 0 as a one-shot
        // and stays unselected. A locked pad returns early after isPadLocked has shown the rate
        // dialog.
        @Override
        public void onClick(View view) {
            if (isPadLocked(view)) {
                return;
            }
            if (padSounds.get(view) instanceof Integer) {
                long playerId = padPlayerIds.get(view);
                if (view.isSelected()) {
                    engine.setLoop(playerId,false);
                    engine.onPlayPause(playerId,false);
                    view.setSelected(false);
                } else {
                    engine.seek(playerId,0);
                    engine.onPlayPause(playerId,true);
                }
            }
        }
    };


    //pad Long click
    private View.OnLongClickListener padLongClickListener = new View.OnLongClickListener() {
        // Long press toggles looping: a looping pad is stopped and deselected, otherwise the
        // sample restarts from 0 with loop on and the pad is marked selected, the state the tap
        // handler reads. Returning true in every branch keeps the long press from also counting as
        // a click.
        @Override
        public boolean onLongClick(View view) {
            if (isPadLocked(view)) {
                return true;
            }
            if (padSounds.get(view) instanceof Integer) {
                long playerId = padPlayerIds.get(view);
                if (view.isSelected()) {
                    engine.setLoop(playerId,false);
                    engine.onPlayPause(playerId,false);
                    view.setSelected(false);
                }else {
                    engine.seek(playerId,0);
                    engine.setLoop(playerId,true);
                    engine.onPlayPause(playerId,true);
                    view.setSelected(true);
                }
            }
            return true;
        }
    };



    // Hides the locked pads or the ad banner when the matching broadcast arrives
    BroadcastReceiver adStateReceiver = new BroadcastReceiver() {
        // One receiver handles both actions; onCreate registers it for each and onDestroy
        // unregisters it.
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(AppSetup.ACTION_UNLOCK)) {
                hideLockedPads();
            } else if (intent.getAction().equals(AppSetup.ACTION_REMOVE_AD)) {
                hideAds();
            }
        }
    };

    //mix listener

    SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        // Routes every slider by id or identity. Tempo sliders go through setTempoFor, EQ sliders
        // through setEqBandFor with band 1 low, 2 mid and 3 high, and the crossfader and volume
        // sliders send progress * 0.1 truncated to int, so 1000 becomes 100 and 505 becomes 50.
        // This also runs for setProgress calls from code, such as those in unloadTrackA and
        // onTempoChanged.
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (seekBar.getId() == R.id.tempoASeekBar) {
                setTempoFor(playerIdA,progress);
            } else if (seekBar.getId() == R.id.tempoBSeekBar) {
                setTempoFor(playerIdB,progress);
            } else if (seekBar.getId() == R.id.volABSeekBar) {
                engine.onCrossfader((int)(progress*0.1));
            } else if (seekBar == highSliderA) {
                setEqBandFor(playerIdA,3,progress);
            } else if (seekBar == lowSliderA) {
                setEqBandFor(playerIdA,1,progress);
            } else if (seekBar == midSliderA) {
                setEqBandFor(playerIdA,2,progress);
            } else if (seekBar == volSliderA) {
                engine.onVol(playerIdA,(int)(progress*0.1));
            } else if (seekBar == highSliderB) {
                setEqBandFor(playerIdB,3,progress);
            } else if (seekBar == lowSliderB) {
                setEqBandFor(playerIdB,1,progress);
            } else if (seekBar == midSliderB) {
                setEqBandFor(playerIdB,2,progress);
            } else if (seekBar == volSliderB) {
                engine.onVol(playerIdB,(int)(progress*0.1));
            }
        }

        // No slider gets any action when a drag starts.
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            if (seekBar.getId() == R.id.tempoASeekBar) {
            } else if (seekBar.getId() == R.id.tempoBSeekBar) {
            } else if (seekBar.getId() == R.id.volABSeekBar) {
            }
        }

        // No slider gets any action when a drag ends either; every branch leaves the state as it
        // was.
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (seekBar.getId() == R.id.tempoASeekBar) {
                return;
            }
            if (seekBar.getId() == R.id.tempoBSeekBar) {
            }else if (seekBar.getId() == R.id.volABSeekBar){

            }
        }
    };

    /**
     * Splits cue presses into down and up so holding a cue can preview and releasing can stop it.
     * Returning true for every event keeps ACTION_UP coming to this view; other actions such as
     * CANCEL are ignored.
     */
    View.OnTouchListener cueTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    onPadDown(view);
                    break;
                case MotionEvent.ACTION_UP:
                    onPadUp(view);
                    break;
            }
            return true;
        }
    };

    /**
     * Slip strip: while a finger is down or moving, findLoopAt picks the beat cell under it and
     * starts that loop; on ACTION_UP the loop exits and the lit cell is cleared. The strip does
     * nothing until its deck is analyzed, and the deck is A unless the touched view is
     * slipLayoutB.
     */
    View.OnTouchListener loopTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            long playerId = playerIdA;
            if (view == slipLayoutB) {
                playerId = playerIdB;
                if (!analyzedB) {
                    return true;
                }
            } else if (!analyzedA) {
                return true;
            }

            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    // exitLoop runs on every release, whether or not a cell was ever hit.
                    engine.exitLoop(playerId, false);

                    clearSelection(view == slipLayoutA ? loopButtonsA : loopButtonsB);
                    break;
                default:
                    Object[] loopHit = findLoopAt(view, event);
                    if (loopHit != null) {
                        View hitView = (View)loopHit[0];
                        int beats = (int)loopHit[1];
                        // Only a change of cell restarts the loop, so moving inside one cell does
                        // not retrigger it on each MOVE event.
                        if (!hitView.isSelected()) {
                            clearSelection(view == slipLayoutA ? loopButtonsA : loopButtonsB);
                            hitView.setSelected(true);
                            engine.loop(playerId, beats, true, false);
                        }
                    }
                    break;
            }
            return true;
        }
    };

    //fx effect
    EffectTouchView.EffectValueListener effectValueListener = new EffectTouchView.EffectValueListener() {
        // Touches on the effect pads: start and move send the value to the deck's player, and
        // fxTouchedX records that a finger is on the pad so the lock button does not cut the
        // effect while it is being held.
        @Override
        public void onValueStart(EffectTouchView effectTouchView, int effectId, int value) {
            if (effectTouchView == fxViewA) {
                fxTouchedA = true;
                engine.onFxValue(playerIdA, effectId, value);

            } else if (effectTouchView == fxViewB) {
                fxTouchedB = true;
                engine.onFxValue(playerIdB, effectId, value);

            }
        }

        @Override
        public void onValueChanged(EffectTouchView effectTouchView, int effectId, int value) {
            if (effectTouchView == fxViewA) {
                engine.onFxValue(playerIdA, effectId, value);
            } else if (effectTouchView == fxViewB) {
                engine.onFxValue(playerIdB, effectId, value);
            }
        }

        // On release the effect stays on only if that deck's lock is selected and true is
        // returned; otherwise the effect is switched off and false is returned.
        @Override
        public boolean onValueEnd(EffectTouchView effectTouchView) {
            boolean fxConsumed = true;
            if (effectTouchView == fxViewA) {
                fxTouchedA = false;
                if (!fxLockA.isSelected()) {
                    engine.onFxOff(playerIdA);
                    fxConsumed = false;
                }
            } else {
                fxTouchedB = false;
                if (!fxLockB.isSelected()) {
                    engine.onFxOff(playerIdB);
                    fxConsumed = false;
                }
            }
            return fxConsumed;
        }
    };


    /**
     * Returns the instance stored by onCreate, or null before any onCreate has run.
     */
    public static MainActivity returnMainActivity() {
        return mainActivity;
    }


    /**
     * Finds the more-apps button and its scale animation by resource name through ModUtils, starts
     * the animation and opens WallActivity when the button is clicked.
     */
    public void setUpAnimationIcon() {

        ImageButton more_app1 = findViewById(ModUtils.findViewId(this, "more_app1"));
        Animation shake = AnimationUtils.loadAnimation(this, ModUtils
                            .getIdFromAnim(this, "appwall_ainm_scale"));
        more_app1.startAnimation(shake);
        more_app1.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, WallActivity.class));
            }
        });
    }

    /**
     * Runs the Statics analytics and ad setup for the given activity; onCreate calls it once
     * before the views are bound.
     */
    public static void startSetting(Activity context) {
        Statics.initFlurry(context);
        Statics.initAds(context);
    }

    /**
     * Order matters here: the engine is created before initViews because initViews adds every pad
     * sample with engine.addToPool, and adStateReceiver is registered after the views exist
     * because it hides pad overlays and the ad container. The lock overlays are hidden when
     * KEY_IS_COMMENTED is true; when unset, that key defaults to the opposite of
     * AppConfig.isDebug.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainActivity = this;
        setContentView(R.layout.activity_main);
        Constant.currentDis = 0;
        PermissionUtils.start (this);
        MainActivity.startSetting(this);
        setUpAnimationIcon();
        setupAdView();

        engine = new Engine(this);
        initViews();
        showAds();
        SharedPreferences sharedPreferences = getSharedPreferences("PRE_DEFAULT", MODE_PRIVATE);
        if (sharedPreferences.getBoolean("KEY_IS_COMMENTED", !AppConfig.isDebug)) {
            hideLockedPads();
        }

        AppSetup.registerUnlockReceiver(adStateReceiver);
        AppSetup.registerRemoveAdReceiver(adStateReceiver);
        playbackHandler = new PlaybackHandler(this);

        NativeAdManager.getInstance().getAdView(NativeAdManager.primaryAd, null);

    }

    /**
     * Decides banner visibility on every resume: hidden when there is no adView, when
     * KEY_NO_AD_EXPIRE (default -1, meaning none) holds a time still in the future, or when
     * KEY_IS_BUY_REMOVE_AD is true; otherwise shown. The adView is resumed whenever it exists,
     * pairing with pause in onPause.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Constant.currentDis = 0;
        SharedPreferences preferences = getSharedPreferences("PRE_DEFAULT", MODE_PRIVATE);
        long expire = preferences.getLong("KEY_NO_AD_EXPIRE", -1);
        if (null == adView || ((expire != -1 && System.currentTimeMillis() < expire))
                || preferences.getBoolean("KEY_IS_BUY_REMOVE_AD", false)) {
            hideAds();
        } else {
            adContainer.setVisibility(View.VISIBLE);
        }
        if (null != adView) {
            adView.resume();
        }
    }

    /**
     * Unregisters the receiver and releases the engine before the base class is destroyed, then
     * destroys the ad view if there is one.
     */
    @Override
    protected void onDestroy() {
        AppLog.log("onDestroy");
        AppSetup.unregisterReceiver(adStateReceiver);
        engine.release();
        super.onDestroy();
        if (adView != null) {
            adView.destroy();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (null != adView) {
            adView.pause();
        }
    }

    /**
     * A first Back press (repeat count 0) finishes this activity together with the activities
     * below it in the task that share its affinity, and returns true; held repeats and all other
     * keys go to the base class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean exit = true;
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            ActivityCompat.finishAffinity(this);
        } else {
            exit = super.onKeyDown(keyCode, event);
        }
        return exit;
    }

    /**
     * Request code 1 comes from chooseTrackA and 2 from chooseTrackB. Both picking flags clear
     * first on any result, cancel included, so a later platter tap can open the picker again; only
     * RESULT_OK loads the returned URI.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        pickingTrackA = false;
        pickingTrackB = false;
        if (resultCode == RESULT_OK) {
            Uri uri = data.getData();
            if (requestCode == 1) {
                loadTrackA(uri);
            } else if (requestCode == 2) {
                loadTrackB(uri);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Binds every view and listener once, from onCreate. The EQ, effect and loop panels are built
     * before the pads, and each pad sample is loaded into the engine pool here, so engine must
     * already exist.
     */
    private void initViews() {
        adContainer = findViewById(R.id.lvAds);
        mixerPanel = findViewById(R.id.midRl);
        rollWaveLayout = findViewById(R.id.rlRollWaveView);
        fullWaveLayout = findViewById(R.id.llFullWaveView);
        smallWaveSwitch = findViewById(R.id.switchWaveSmall);
        bigWaveSwitch = findViewById(R.id.switchWaveBig);

        //set WaveView
        waveViewA = findViewById(R.id.waveViewA);
        waveViewB = findViewById(R.id.waveViewB);

        waveViewA.setWaveColor(R.color.a_main_color);
        waveViewB.setWaveColor(R.color.b_main_color);

        // One listener serves both full waveforms and tells them apart by view identity.
        waveViewA.setOnTouchListener(waveTouchListener);
        waveViewB.setOnTouchListener(waveTouchListener);
        //设置手机屏幕分辨率

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        float screenDensity = metrics.density;

        // Both full waveforms take the display density as their scale.
        waveViewA.setScale(screenDensity);
        waveViewB.setScale(screenDensity);

        rollWaveA = findViewById(R.id.rollWaveViewA);
        rollWaveB = findViewById(R.id.rollWaveViewB);
        rollWaveA.setWaveColor(R.color.a_main_color);
        // Deck A's rolling wave is drawn with TOP orientation and deck B's with BOTTOM.
        rollWaveA.setWaveOrientation(WaveFormView.Orientation.TOP);
        rollWaveB.setWaveColor(R.color.b_main_color);
        rollWaveB.setWaveOrientation(WaveFormView.Orientation.BOTTOM);

        //time
        timeLabelA = findViewById(R.id.timeA);
        timeLabelB = findViewById(R.id.timeB);

        //function button
        loopToggle = findViewById(R.id.loop);
        eqToggle = findViewById(R.id.eq);
        fxToggle = findViewById(R.id.fx);
        recordButton = findViewById(R.id.record);
        recordButton.setOnClickListener(this);

        //add music
        addMusicButtonA = findViewById(R.id.addMusicA);
        addMusicButtonB = findViewById(R.id.addMusicB);

        cueButtonA = findViewById(R.id.cueA);
        cueButtonB = findViewById(R.id.cueB);

        //bpm
        titleLabelA = findViewById(R.id.tvTitleA);
        titleLabelB = findViewById(R.id.tvTitleB);
        titleLabelA.setSelected(true);
        titleLabelB.setSelected(true);

        syncButtonA = findViewById(R.id.syncTopA);
        syncButtonB = findViewById(R.id.syncTopB);

        //play button
        playButtonA = findViewById(R.id.playBtnA);
        playButtonB = findViewById(R.id.playBtnB);

        //platter
        platterA = findViewById(R.id.playA);
        // Dragging stays off until LoadSuccess enables it; the bitmap is the image the platter
        // rotates.
        platterA.setCanRotate(false);
        Bitmap leftCDBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.cd_left);
        platterA.setRotatBitmap(leftCDBitmap);
        // Jog for deck A. A drag start stops the 100 ms what-1 tick so it does not move the
        // platter under the finger; each move sends the angle travelled since the start to
        // jogTick; release ends the jog, seeks to angle * 10 ms and posts what 3 for 100 ms later,
        // which seeks again, redraws and restarts play and ticks if the deck is playing. A release
        // at 1200 degrees seeks to 12000 ms.
        platterA.setDegreeListener(new RotatView.DegreeListener() {
            @Override
            public void onDegreeStart(float currentDegree) {
                platterStartA = currentDegree;
                engine.jogTouchBegin(playerIdA,3600,1,500);
                playbackHandler.removeMessages(1);
            }

            @Override
            public void onDegreeChanged(float degree) {
                // The int cast truncates, so 12.7 degrees of travel sends 12.
                int eachTime =(int)(degree - platterStartA);
                engine.jogTick(playerIdA,eachTime,true,0.3f,2000,true);
            }

            @Override
            public void onDegreeEnd(float currentDegree) {
                engine.jogTouchEnd(playerIdA, 1.0f, false);
                double seekTime = currentDegree * 10;
                engine.seek(playerIdA, seekTime);
                Message message = playbackHandler.obtainMessage(3);
                message.obj = seekTime;
                playbackHandler.sendMessageDelayed(message,100);
            }

            // A tap on an empty platter opens the picker unless it is already open.
            @Override
            public void onTap() {
                if (loadedA == false && pickingTrackA == false) {
                    chooseTrackA();
                }
            }
        });

        platterB = findViewById(R.id.playB);
        platterB.setCanRotate(false);
        Bitmap rightCDBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cd_right);
        platterB.setRotatBitmap(rightCDBitmap);
        // Same jog handling for deck B, using the what-2 tick and a delayed what-4 seek.
        platterB.setDegreeListener(new RotatView.DegreeListener() {
            @Override
            public void onDegreeStart(float currentDegree) {
                platterStartB = currentDegree;
                engine.jogTouchBegin(playerIdB,3600,1,500);
                playbackHandler.removeMessages(2);
            }

            @Override
            public void onDegreeChanged(float degree) {
                int eachTime = (int) (degree - platterStartB);
                engine.jogTick(playerIdB, eachTime, true, 0.3f, 2000, true);
            }

            @Override
            public void onDegreeEnd(float currentDegree) {
                engine.jogTouchEnd(playerIdB, 1.0f, false);
                double seekTime = currentDegree * 10;
                engine.seek(playerIdB, seekTime);
                Message message = playbackHandler.obtainMessage(4);
                message.obj = seekTime;
                playbackHandler.sendMessageDelayed(message, 100);
            }

            @Override
            public void onTap() {
                if (loadedB == false && pickingTrackB == false) {
                    chooseTrackB();
                }
            }
        });

        //award button
        awardButton = findViewById(R.id.ivAward);

        //Settings button
        settingsButton = findViewById(R.id.ivSetting);

        //mix seekbar
        SeekBar volAbSeekBar = findViewById(R.id.volABSeekBar);
        volAbSeekBar.setOnSeekBarChangeListener(seekBarListener);

        tempoSeekBarA = findViewById(R.id.tempoASeekBar);
        tempoSeekBarA.setOnSeekBarChangeListener(seekBarListener);

        tempoSeekBarB = findViewById(R.id.tempoBSeekBar);
        tempoSeekBarB.setOnSeekBarChangeListener(seekBarListener);

        addMusicButtonA.setOnClickListener(this);
        addMusicButtonB.setOnClickListener(this);

        // The main CUE buttons use touch rather than click so press and release can act
        // separately.
        cueButtonA.setOnTouchListener(cueTouchListener);
        cueButtonB.setOnTouchListener(cueTouchListener);

        syncButtonA.setOnClickListener(this);
        // Sync buttons: a click matches the other deck's BPM, a long press resets this deck's
        // tempo to 1.
        syncButtonA.setOnLongClickListener(this);
        syncButtonB.setOnClickListener(this);
        syncButtonB.setOnLongClickListener(this);

        playButtonA.setOnClickListener(this);
        playButtonB.setOnClickListener(this);

        awardButton.setOnClickListener(this);
        settingsButton.setOnClickListener(this);

        loopToggle.setOnClickListener(this);
        eqToggle.setOnClickListener(this);
        fxToggle.setOnClickListener(this);

        //eq panel
        initEqPanels();

        //FX panel
        initFxPanels();

        //loop panel
        initLoopPanels();

        //pad views
        View s1 = findViewById(R.id.pad1);
        // Twelve pads, each paired with one raw sample; padViews keeps them in order pad1 to
        // pad12.
        padViews.add(s1);
        padSounds.put(s1, R.raw.bass1);
        View s2 = findViewById(R.id.pad2); padViews.add(s2);
        padSounds.put(s2, R.raw.drum2);
        View s3 = findViewById(R.id.pad3); padViews.add(s3);
        padSounds.put(s3, R.raw.loop1);
        View s4 = findViewById(R.id.pad4); padViews.add(s4);
        padSounds.put(s4,R.raw.lead4);
        View s5 = findViewById(R.id.pad5); padViews.add(s5);
        padSounds.put(s5,R.raw.vocal0);
        View s6 = findViewById(R.id.pad6); padViews.add(s6);
        padSounds.put(s6,R.raw.synth4);
        View s7 = findViewById(R.id.pad7); padViews.add(s7);
        padSounds.put(s7,R.raw.bass2);
        View s8 = findViewById(R.id.pad8); padViews.add(s8);
        padSounds.put(s8,R.raw.drum4);
        View s9 = findViewById(R.id.pad9); padViews.add(s9);
        padSounds.put(s9,R.raw.loop4);
        View s10 = findViewById(R.id.pad10); padViews.add(s10);
        padSounds.put(s10,R.raw.lead5);
        View s11 = findViewById(R.id.pad11); padViews.add(s11);
        padSounds.put(s11,R.raw.vocal5);
        View s12 = findViewById(R.id.pad12); padViews.add(s12);
        padSounds.put(s12,R.raw.synth5);

        // Every pad gets both tap and long-press listeners, and its sample goes into the engine
        // pool now so a tap only has to seek and play. A String entry would be added by path with
        // 0, 0, false; an Integer entry passes the flag from isPadLockedId.
        for (int i = 0; i < padViews.size(); i++) {
            View padView = padViews.get(i);
            padView.setOnClickListener(padClickListener);
            padView.setOnLongClickListener(padLongClickListener);

            if (padSounds.get(padView) instanceof Integer) {
                int resId = (Integer)padSounds.get(padView);
                Long playerId = engine.addToPool(resId, isPadLockedId(resId));
                padPlayerIds.put(padView, playerId);
            } else if (padSounds.get(padView) instanceof String) {
                Long playerId = engine.addToPool((String)padSounds.get(padView),0,0,false);
                padPlayerIds.put(padView,playerId);
            }
        }

        // Overlays for the four locked pads, in the same order as the pads isPadLocked checks.
        lockedPads.add(findViewById(R.id.lock4));
        lockedPads.add(findViewById(R.id.lock6));
        lockedPads.add(findViewById(R.id.lock10));
        lockedPads.add(findViewById(R.id.lock12));
    }

    /**
     * Returns false for every resource id, so every pooled pad sample is added with false.
     */
    private boolean isPadLockedId(int resId) {
        return false;
    }

    /**
     * Maps each of the twelve pad raw resource ids to its short name and returns "other" for any
     * id not listed.
     */
    private String sampleNameOf(int resId) {
        String pathName = "other";
        if (resId == R.raw.bass1) {
            pathName = "bass1";
            return pathName;
        }
        if (resId == R.raw.bass2) {
            pathName = "bass2";
            return pathName;

        }
        if (resId == R.raw.drum2) {
            pathName = "drum2";
            return pathName;

        }
        if (resId == R.raw.drum4) {
            pathName = "drum4";
            return pathName;

        }
        if (resId == R.raw.lead4) {
            pathName = "lead4";
            return pathName;

        }
        if (resId == R.raw.lead5) {
            pathName = "lead5";
            return pathName;

        }
        if (resId == R.raw.loop1) {
            pathName = "loop1";
            return pathName;

        }
        if (resId == R.raw.loop4) {
            pathName = "loop4";
            return pathName;

        }
        if (resId == R.raw.vocal0) {
            pathName = "vocal0";
            return pathName;

        }
        if (resId == R.raw.vocal5) {
            pathName = "vocal5";
            return pathName;

        }
        if (resId == R.raw.synth4) {
            pathName = "synth4";
            return pathName;

        }
        if (resId == R.raw.synth5) {
            pathName = "synth5";
            return pathName;

        }
        return pathName;
    }

    /**
     * Both EQ panels use the same child ids, so each slider is looked up inside its own panel to
     * get distinct views for A and B. All eight sliders share seekBarListener, which tells them
     * apart by identity.
     */
    private void initEqPanels() {
        eqPanelA = findViewById(R.id.layout_eq_a);
        volSliderA = eqPanelA.findViewById(R.id.volSeekBar);
        highSliderA = eqPanelA.findViewById(R.id.eqHighSeekBar);
        lowSliderA = eqPanelA.findViewById(R.id.eqLowSeekBar);
        midSliderA = eqPanelA.findViewById(R.id.eqMidSeekBar);

        volSliderA.setOnSeekBarChangeListener(seekBarListener);
        highSliderA.setOnSeekBarChangeListener(seekBarListener);
        lowSliderA.setOnSeekBarChangeListener(seekBarListener);
        midSliderA.setOnSeekBarChangeListener(seekBarListener);

        eqPanelB = findViewById(R.id.layout_eq_b);
        volSliderB = eqPanelB.findViewById(R.id.volSeekBar);
        highSliderB = eqPanelB.findViewById(R.id.eqHighSeekBar);
        lowSliderB = eqPanelB.findViewById(R.id.eqLowSeekBar);
        midSliderB = eqPanelB.findViewById(R.id.eqMidSeekBar);

        volSliderB.setOnSeekBarChangeListener(seekBarListener);
        highSliderB.setOnSeekBarChangeListener(seekBarListener);
        lowSliderB.setOnSeekBarChangeListener(seekBarListener);
        midSliderB.setOnSeekBarChangeListener(seekBarListener);
    }

    /**
     * Builds the two effect panels, with one ArrayAdapter over R.array.fx_types feeding both
     * spinners. Choosing an effect turns the current one off, resets the pad and selects the new
     * index on that deck. The lock button decides whether an effect survives finger release;
     * turning the lock off also turns the effect off unless a finger is still on the pad.
     */
    private void initFxPanels() {
        fxPanelA = findViewById(R.id.layout_fx_a);
        fxViewA = fxPanelA.findViewById(R.id.fxValue);
        fxSpinnerA = fxPanelA.findViewById(R.id.fxType);
        fxLockA = fxPanelA.findViewById(R.id.fx_lock);
        fxViewA.setTouchViewImageResource(R.drawable.fx_left_value_point);
        fxViewA.setEffectValueListener(effectValueListener);
        // spinner
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item,
                getResources().getStringArray(R.array.fx_types));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        fxSpinnerA.setAdapter(adapter);
        fxSpinnerA.setSelection(0);
        fxSpinnerA.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                engine.onFxOff(playerIdA);
                fxViewA.reset();
                engine.onFxSelect(playerIdA,i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {}
        });
        fxLockA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fxLockA.isSelected()) {
                    if (!fxTouchedA) {
                        engine.onFxOff(playerIdA);
                        fxViewA.reset();
                    }
                    fxLockA.setSelected(false);
                } else {
                    fxLockA.setSelected(true);
                }
            }
        });

        fxPanelB = findViewById(R.id.layout_fx_b);
        fxViewB = fxPanelB.findViewById(R.id.fxValue);
        fxSpinnerB = fxPanelB.findViewById(R.id.fxType);
        fxLockB = fxPanelB.findViewById(R.id.fx_lock);
        fxViewB.setTouchViewImageResource(R.drawable.fx_right_value_point);
        fxViewB.setEffectValueListener(effectValueListener);

        fxSpinnerB.setAdapter(adapter);
        fxSpinnerB.setSelection(0);
        fxSpinnerB.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                engine.onFxOff(playerIdB);
                fxViewB.reset();
                engine.onFxSelect(playerIdB, i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        fxLockB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fxLockB.isSelected()) {
                    if (!fxTouchedB) {
                        engine.onFxOff(playerIdB);
                        fxViewB.reset();
                    }
                    fxLockB.setSelected(false);
                } else {
                    fxLockB.setSelected(true);
                }
            }
        });
    }

    /**
     * Builds the two loop panels from the same child ids. Six beat buttons per deck go into
     * loopButtonsX in the order 1/16, 1/8, 1/4, 1/2, 1, 2; the eight hot-cue pads share
     * cueTouchListener with the main CUE buttons, and the slip strip uses loopTouchListener.
     */
    private void initLoopPanels() {
        loopPanelA = findViewById(R.id.layout_loop_a);
        slipLayoutA = loopPanelA.findViewById(R.id.layoutSlip);
        slipButtonA = loopPanelA.findViewById(R.id.btnSlip);
        clearButtonA = loopPanelA.findViewById(R.id.btnClear);
        loopButtonsA.add(loopPanelA.findViewById(R.id.loopBpm1_16));
        loopButtonsA.add(loopPanelA.findViewById(R.id.loopBpm1_8));
        loopButtonsA.add(loopPanelA.findViewById(R.id.loopBpm1_4));
        loopButtonsA.add(loopPanelA.findViewById(R.id.loopBpm1_2));
        loopButtonsA.add(loopPanelA.findViewById(R.id.loopBpm1));
        loopButtonsA.add(loopPanelA.findViewById(R.id.loopBpm2));
        loopBpmButtonA = loopPanelA.findViewById(R.id.loopBpm);

        loopAddA = loopPanelA.findViewById(R.id.loopBpmAdd);
        loopMinusA = loopPanelA.findViewById(R.id.loopBpmMinus);

        cuePadA1 = loopPanelA.findViewById(R.id.cue1);
        cuePadA2 = loopPanelA.findViewById(R.id.cue2);
        cuePadA3 = loopPanelA.findViewById(R.id.cue3);
        cuePadA4 = loopPanelA.findViewById(R.id.cue4);
        cuePadA5 = loopPanelA.findViewById(R.id.cue5);
        cuePadA6 = loopPanelA.findViewById(R.id.cue6);
        cuePadA7 = loopPanelA.findViewById(R.id.cue7);
        cuePadA8 = loopPanelA.findViewById(R.id.cue8);
        cuePadsA.add(cuePadA1);cuePadsA.add(cuePadA2);cuePadsA.add(cuePadA3);cuePadsA.add(cuePadA4);
        cuePadsA.add(cuePadA5);cuePadsA.add(cuePadA6);cuePadsA.add(cuePadA7);cuePadsA.add(cuePadA8);
        for (View cue : cuePadsA) {
            cue.setOnTouchListener(cueTouchListener);
        }
        slipButtonA.setOnClickListener(this);
        clearButtonA.setOnClickListener(this);
        loopAddA.setOnClickListener(this);
        loopMinusA.setOnClickListener(this);
        loopBpmButtonA.setOnClickListener(this);
        slipLayoutA.setOnTouchListener(loopTouchListener);

        loopPanelB = findViewById(R.id.layout_loop_b);
        slipLayoutB = loopPanelB.findViewById(R.id.layoutSlip);
        slipButtonB = loopPanelB.findViewById(R.id.btnSlip);
        clearButtonB = loopPanelB.findViewById(R.id.btnClear);
        loopButtonsB.add(loopPanelB.findViewById(R.id.loopBpm1_16));
        loopButtonsB.add(loopPanelB.findViewById(R.id.loopBpm1_8));
        loopButtonsB.add(loopPanelB.findViewById(R.id.loopBpm1_4));
        loopButtonsB.add(loopPanelB.findViewById(R.id.loopBpm1_2));
        loopButtonsB.add(loopPanelB.findViewById(R.id.loopBpm1));
        loopButtonsB.add(loopPanelB.findViewById(R.id.loopBpm2));
        loopBpmButtonB = loopPanelB.findViewById(R.id.loopBpm);
        loopAddB = loopPanelB.findViewById(R.id.loopBpmAdd);
        loopMinusB = loopPanelB.findViewById(R.id.loopBpmMinus);

        cuePadB1 = loopPanelB.findViewById(R.id.cue1);
        cuePadB2 = loopPanelB.findViewById(R.id.cue2);
        cuePadB3 = loopPanelB.findViewById(R.id.cue3);
        cuePadB4 = loopPanelB.findViewById(R.id.cue4);
        cuePadB5 = loopPanelB.findViewById(R.id.cue5);
        cuePadB6 = loopPanelB.findViewById(R.id.cue6);
        cuePadB7 = loopPanelB.findViewById(R.id.cue7);
        cuePadB8 = loopPanelB.findViewById(R.id.cue8);
        cuePadsB.add(cuePadB1);cuePadsB.add(cuePadB2);cuePadsB.add(cuePadB3);cuePadsB.add(cuePadB4);
        cuePadsB.add(cuePadB5);cuePadsB.add(cuePadB6);cuePadsB.add(cuePadB7);cuePadsB.add(cuePadB8);
        for (View cue : cuePadsB) {
            cue.setOnTouchListener(cueTouchListener);
        }
        slipButtonB.setOnClickListener(this);
        clearButtonB.setOnClickListener(this);
        loopAddB.setOnClickListener(this);
        loopMinusB.setOnClickListener(this);
        loopBpmButtonB.setOnClickListener(this);
        slipLayoutB.setOnTouchListener(loopTouchListener);
    }

    // play control
    @Override
    public void onClick(View view) {
        // Central click handler; ids are compared first, then panel buttons by identity. The play
        // buttons flip the deck's state through togglePlayX, which opens the picker instead when
        // nothing is loaded.
        if (view.getId() == R.id.playA || view.getId() == R.id.playBtnA) {
            togglePlayA(!playingA);
        } else if (view.getId() == R.id.playB || view.getId() == R.id.playBtnB){
            togglePlayB(!playingB);
        } else if(view.getId() == R.id.eq) {
            toggleEqPanel();
        } else if(view.getId() == R.id.fx){
            toggleFxPanel();
        } else if (view.getId() == R.id.loop){
            toggleLoopPanel();
        } else if (view.getId() == R.id.record){
            // The button is disabled while one start or stop runs, then enabled again.
            view.setEnabled(false);
            // Stopping first pauses both decks and every pad and clears pad selection, then hands
            // over to stopRecording for the save flow.
            if (recording) {
                recording = false;
                stopRecordAnim();
                setPlayStateA(false,false);
                setPlayStateB(false,false);
                for (View view1 : padPlayerIds.keySet()) {
                    engine.onPlayPause(padPlayerIds.get(view1),false);
                    view1.setSelected(false);
                }
                stopRecording();
            } else {
                startRecordAnim();
                // The file name is the app's common name plus the current time in the pattern
                // yyyy-MM-dd-HH-mm-ss, placed in FileUtils.getRecordDir.
                final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US);
                String filename = MyApp.getAppContext().getString(R.string.app_name_common) + "_" + format.format(new Date());
                engine.startRecord(new File(FileUtils.getRecordDir(this),filename).getAbsolutePath());
                recording = true;
            }
            view.setEnabled(true);

        } else if (view.getId() == R.id.syncTopA){
            // Sync needs both decks analyzed. Deck A takes B's current BPM; if either deck is
            // playing, A's play state is sent again with update true, which starts A even when
            // only B was playing. The A label then shows B's BPM.
            if (!analyzedA || !analyzedB) {
                return;
            }
            double bpmB = engine.getCurrentBpm(playerIdB);
            engine.syncBpm(playerIdA, bpmB);
            // reset playState
            if (playingA || playingB) {
                setPlayStateA(true, true);
            }
            updateSyncA(engine.getCurrentBpm(playerIdB));
        } else if (view.getId() == R.id.syncTopB){
            if (!analyzedB || !analyzedA) {
                return;
            }
            // Same sync with the roles swapped: deck B follows deck A's BPM.
            double bpmA = engine.getCurrentBpm(playerIdA);
            engine.syncBpm(playerIdB, bpmA);
            // reset playState
            if (playingA || playingB) {
                setPlayStateB(true, true);
            }
            updateSyncB(engine.getCurrentBpm(playerIdA));
        } else if (view.getId() == R.id.addMusicA){
            chooseTrackA();
        } else if (view.getId() == R.id.addMusicB){
            chooseTrackB();
        } else if (view.getId() == R.id.ivAward){
        } else if (view.getId() == R.id.ivSetting){
            Intent intent = new Intent(this, SettingActivity.class);
            startActivity(intent);
        } else if (view == slipButtonA){
            // The slip button swaps between the slip strip and the clear button; only one of the
            // two is visible at a time.
            if (slipLayoutA.getVisibility() == View.VISIBLE) {
                slipLayoutA.setVisibility(View.GONE);
                clearButtonA.setVisibility(View.VISIBLE);
                slipButtonA.setSelected(false);
            } else {
                slipLayoutA.setVisibility(View.VISIBLE);
                clearButtonA.setVisibility(View.GONE);
                slipButtonA.setSelected(true);
            }
        } else if (view == slipButtonB){
            if (slipLayoutB.getVisibility() == View.VISIBLE) {
                slipLayoutB.setVisibility(View.GONE);
                clearButtonB.setVisibility(View.VISIBLE);
                slipButtonB.setSelected(false);
            } else {
                slipLayoutB.setVisibility(View.VISIBLE);
                clearButtonB.setVisibility(View.GONE);
                slipButtonB.setSelected(true);
            }
        } else if(view == clearButtonA){
            // While clearButtonA is selected, releasing a hot-cue pad deletes its cue and marker
            // instead of jumping to it.
            if (clearButtonA.isSelected()) {
                clearButtonA.setSelected(false);
            } else {
                clearButtonA.setSelected(true);
            }
        } else if (view == clearButtonB){
            if (clearButtonB.isSelected()) {
                clearButtonB.setSelected(false);
            } else {
                clearButtonB.setSelected(true);
            }
        } else if (view == loopBpmButtonA){
            // The manual loop button toggles a loop of LOOPBEATS[loopBeatIndexA] beats, only once
            // the deck is analyzed.
            if (analyzedA) {
                if (view.isSelected()) {
                    view.setSelected(false);
                    engine.exitLoop(playerIdA, false);
                } else {
                    view.setSelected(true);
                    engine.loop(playerIdA, Engine.LOOPBEATS[loopBeatIndexA], true, false);
                }
            }
        } else if (view == loopAddA){
            // Stepping past 10 resets to 10 and returns without relabeling; stepping below 0
            // resets to 0 the same way. Otherwise the label updates and, if the loop button is
            // lit, the loop restarts at the new length.
            loopBeatIndexA++;
            if (loopBeatIndexA > 10) {
                loopBeatIndexA = 10;
                return;
            }
            updateLoopLabel(loopBeatIndexA, loopBpmButtonA);
        } else if (view == loopMinusA){
            loopBeatIndexA--;
            if (loopBeatIndexA < 0) {
                loopBeatIndexA = 0;
            } else {
                updateLoopLabel(loopBeatIndexA, loopBpmButtonA);
            }
        } else if (view == loopBpmButtonB){
            // Deck B copy of the manual loop toggle, gated on analyzedB.
            if (analyzedB) {
                if (view.isSelected()) {
                    view.setSelected(false);
                    engine.exitLoop(playerIdB, false);
                } else {
                    view.setSelected(true);
                    engine.loop(playerIdB, Engine.LOOPBEATS[loopBeatIndexB], true, false);
                }
            }
        } else if (view == loopAddB){
            loopBeatIndexB++;
            if (loopBeatIndexB > 10) {
                loopBeatIndexB = 10;
                return;
            }
            updateLoopLabel(loopBeatIndexB, loopBpmButtonB);
        } else if (view == loopMinusB){
            loopBeatIndexB--;
            if (loopBeatIndexB < 0) {
                loopBeatIndexB = 0;
            } else {
                updateLoopLabel(loopBeatIndexB, loopBpmButtonB);
            }
        }
    }

    /**
     * A long press on a sync button resets that deck to tempo 1 and centres its slider at 500.
     * That setProgress fires seekBarListener, which maps 500 back to rate 1.0 through setTempoFor.
     * Returns true in every case, including when a deck is not yet analyzed.
     */
    @Override
    public boolean onLongClick(View view){
        if (view.getId() == R.id.syncTopA) {
            if (!analyzedA || !analyzedB) {
                return true;
            }

            engine.setTempo(playerIdA, 1);
            tempoSeekBarA.setProgress(500);
        } else if (view.getId() == R.id.syncTopB) {
            if (!analyzedB || !analyzedA) {
                return true;
            }

            engine.setTempo(playerIdB, 1);
            tempoSeekBarB.setProgress(500);
        }

        return true;
    }

    /**
     * Label for a LOOPBEATS entry: positive values print as they are, negative ones as a fraction
     * using File.separator, so -4 becomes "1/4" on Android, where the separator is a slash. If the
     * button is lit, the loop restarts at the new length on the deck that owns the button.
     */
    private void updateLoopLabel(int loopBeatIndex, Button beatButton) {
        int beatNum = Engine.LOOPBEATS[loopBeatIndex];
        String beatName = String.valueOf(beatNum);
        if (beatNum < 0) {
            beatName = "1" + File.separator + (-beatNum);
        }
        beatButton.setText(beatName);

        if (beatButton.isSelected()) {
            engine.loop(beatButton == loopBpmButtonA ? playerIdA : playerIdB, Engine.LOOPBEATS[loopBeatIndex], true, false);
        }
    }

    // other operation

    private void hideAds() {
        adContainer.setVisibility(View.GONE);
    }
//显示广告的方法
    private void showAds() {
        // Adds the ad view to the container and starts loading only when an adView exists;
        // onCreate calls this once, after setupAdView.
        if (null != adView) {
            adContainer.setVisibility(View.VISIBLE);
            adContainer.addView(adView);
            adView.loadAd();
        }
    }

    /**
     * Opens the track picker for deck A with request code 1, passing the current track's path or
     * null; pickingTrackA blocks further opens from platter taps until onActivityResult.
     */
    private void chooseTrackA() {
        pickingTrackA = true;
        Intent intent = new Intent(this, com.example.audio.update3dj.MainActivity.class);
        intent.putExtra("EXTRA_IS_SELECT", true);
        intent.putExtra("EXTRA_SELECT_AUDIO_PATH", trackUriA != null ? trackUriA.getPath() : null);
        startActivityForResult(intent, 1);
    }

    private void chooseTrackB(){
        pickingTrackB = true;
        Intent intent = new Intent(this, com.example.audio.update3dj.MainActivity.class);
        intent.putExtra("EXTRA_IS_SELECT", true);
        intent.putExtra("EXTRA_SELECT_AUDIO_PATH", trackUriB != null ? trackUriB.getPath() : null);
        startActivityForResult(intent, 2);
    }

    /**
     * Clears deck A, then registers callbacks under the old playerIdA before addToMain returns the
     * id used from then on. LoadSuccess enables the platter with a maximum angle of duration / 10;
     * the analyzer events set analyzedA and feed the waveforms; LoadError and HLSNetworkError show
     * the retry dialog; EOF resets the deck to its start.
     */
    private void loadTrackA(Uri uri) {
        unloadTrackA();
        engine.registerPlayerEvent(playerIdA, new Engine.PlayerCallBack() {
            @Override
            public void onPlayerEvent(long playerId, Engine.PlayerEvent playerEvent) {
                if (playerEvent == Engine.PlayerEvent.AnalyzerCompleted) {
                    analyzedA = true;
                    updateSyncA(engine.getCurrentBpm(playerId));
                } else if (playerEvent == Engine.PlayerEvent.LoadSuccess) {
                    loadedA = true;
                    platterA.setCanRotate(true);
                    durationA = engine.getDurationMs(playerIdA);
                    AppLog.log("LoadSuccess durationMsA:" + durationA);
                    platterA.setMaxDegree(durationA / 10);
                    timeLabelA.setVisibility(View.VISIBLE);
                    timeLabelA.setText("-" + TimeFormatter.format(durationA));
                } else if (playerEvent == Engine.PlayerEvent.LoadError || playerEvent == Engine.PlayerEvent.HLSNetworkError) {
                    showLoadErrorA();
                } else if (playerEvent == Engine.PlayerEvent.EOF) {
                    // End of track: the deck stops in the UI and every view goes back to position
                    // 0 with the full duration shown.
                    playingA = false;

                    playButtonA.setImageResource(playingA ? R.drawable.pause : R.drawable.play);
                    playButtonA.setSelected(false);
                    rollWaveA.setPlayPosition(0);
                    waveViewA.setPlayPosition(0);
                    platterA.setDegree(0);
                    timeLabelA.setText("-" + TimeFormatter.format(durationA));
                }
            }

            @Override
            public void onAnalyzerCompleted(long playerId, float beatTimeMs, char[] rmsTrackBuffer, char[] overviewBuffer) {
                analyzedA = true;
                updateSyncA(engine.getCurrentBpm(playerId));
                waveViewA.setWaveData(overviewBuffer);
                double currentBpm = engine.getBpm(playerIdA);
                rollWaveA.initData(rmsTrackBuffer, overviewBuffer, beatTimeMs, currentBpm);

            }

            @Override
            public void onTempoChanged(long playerId, double tempoRate) {
                tempoSeekBarA.setProgress(tempoToProgress(tempoRate));
                rollWaveA.setTempoRate(tempoRate);
            }

            @Override
            public void onBpmChanged(long playerId, double newBpm) {
                updateSyncA(newBpm);
            }
        });

        String path = uri.getPath();
        AppLog.log("addToMain path：" + path);
        playerIdA = engine.addToMain(playerIdA, path);
        // addToMain reports failure with an id below -1000. showLoadErrorA then puts the id back
        // to -1 and offers to pick another track; the URI and title are stored only on success.
        if (playerIdA < -1000L) {
            showLoadErrorA();
        } else {
            trackUriA = uri;
            titleLabelA.setText(new File(uri.getPath()).getName());
        }
    }

    /**
     * Sets playerIdA back to -1 and shows a dialog whose negative button reopens the picker.
     */
    private void showLoadErrorA() {
        playerIdA = -1;
        MessageDialog messageDialog = new MessageDialog(this);
        messageDialog.setNegativeButton(R.string.choose_again, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chooseTrackA();
            }
        });
        messageDialog.setTitle(R.string.play_error);
        messageDialog.show();
    }

    /**
     * Returns deck A to its empty state before a new load. Tempo goes to 500, volume to 1000 and
     * the three EQ bands to 500; each change that moves a slider passes through seekBarListener to
     * the engine for playerIdA. The player is paused and destroyed, and cue points, the loop
     * button and the cue pad states are cleared.
     */
    private void unloadTrackA() {
        trackUriA = null;
        tempoSeekBarA.setProgress(500);
        updateSyncA(-1.0);
        platterA.setCanRotate(false);
        platterA.setDegree(0);
        platterA.setMaxDegree(0);
        setPlayStateA(false,false);
        analyzedA = false;
        engine.destroyPlayer(playerIdA);
        loadedA = false;
        cuePointsA.clear();
        loopBpmButtonA.setSelected(false);
        for (View cuePad : cuePadsA) {
            cuePad.setSelected(false);
            cuePad.setPressed(false);
        }
        volSliderA.setProgress(1000);
        highSliderA.setProgress(500);
        midSliderA.setProgress(500);
        lowSliderA.setProgress(500);
        titleLabelA.setText("");
        waveViewA.reset();
        rollWaveA.reset();
        timeLabelA.setVisibility(View.INVISIBLE);
    }

    /**
     * Same flow as loadTrackA for deck B; unloadTrackB has already set playerIdB to -2 before it
     * is registered and passed to addToMain.
     */
    private void loadTrackB(Uri uri) {
        unloadTrackB();

        engine.registerPlayerEvent(playerIdB, new Engine.PlayerCallBack() {
            @Override
            public void onPlayerEvent(long playerId, Engine.PlayerEvent playerEvent) {
                if (playerEvent == Engine.PlayerEvent.AnalyzerCompleted) {
                    analyzedB = true;
                    updateSyncB(engine.getCurrentBpm(playerId));
                } else if (playerEvent == Engine.PlayerEvent.LoadSuccess) {
                    loadedB = true;
                    platterB.setCanRotate(true);
                    durationB = engine.getDurationMs(playerIdB);
                    platterB.setMaxDegree(durationB / 10);
                    timeLabelB.setVisibility(View.VISIBLE);
                    timeLabelB.setText("-" + TimeFormatter.format(durationB));
                } else if (playerEvent == Engine.PlayerEvent.LoadError || playerEvent == Engine.PlayerEvent.HLSNetworkError) {
                    showLoadErrorB();
                } else if (playerEvent == Engine.PlayerEvent.EOF) {
                    playingB = false;

                    playButtonB.setImageResource(playingB ? R.drawable.pause : R.drawable.play);
                    playButtonB.setSelected(false);

                    rollWaveB.setPlayPosition(0);
                    waveViewB.setPlayPosition(0);
                    platterB.setDegree(0);
                    timeLabelB.setText("-" + TimeFormatter.format(durationB));
                }
            }

            @Override
            public void onAnalyzerCompleted(long playerId, float beatTimeMs, char[] rmsTrackBuffer, char[] overviewBuffer) {
                analyzedB = true;
                updateSyncB(engine.getCurrentBpm(playerId));
                waveViewB.setWaveData(overviewBuffer);


                double currentBpm = engine.getBpm(playerIdB);
                rollWaveB.initData(rmsTrackBuffer, overviewBuffer, beatTimeMs, currentBpm);
            }

            @Override
            public void onTempoChanged(long playerId, double tempoRate) {
                tempoSeekBarB.setProgress(tempoToProgress(tempoRate));
                rollWaveB.setTempoRate(tempoRate);
            }

            @Override
            public void onBpmChanged(long playerId, double newBpm) {
                updateSyncB(newBpm);
            }
        });

        //set current playerId
        String path = uri.getPath();
        AppLog.log("addToMain path：" + path);
        playerIdB = engine.addToMain(playerIdB, path);
        // Failure uses the same below -1000 threshold as deck A.
        if (playerIdB < -1000L) showLoadErrorB();
        else {
            trackUriB = uri;
            titleLabelB.setText(new File(uri.getPath()).getName());
        }
    }

    /**
     * Sets playerIdB back to -2 and offers to pick another track.
     */
    private void showLoadErrorB(){
        playerIdB = -2;
        MessageDialog messageDialog = new MessageDialog(this);
        messageDialog.setNegativeButton(R.string.choose_again, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chooseTrackB();
            }
        });
        messageDialog.setTitle(R.string.play_error);
        messageDialog.show();
    }

    /**
     * Deck B counterpart of unloadTrackA, with the same reset values.
     */
    private void unloadTrackB(){
        trackUriB = null;
        tempoSeekBarB.setProgress(500);
        updateSyncB(-1.0);
        platterB.setCanRotate(false);
        platterB.setDegree(0);
        platterB.setMaxDegree(0);
        setPlayStateB(false, false);
        // The old player is paused and destroyed under its own id; only then is the id reset.
        engine.destroyPlayer(playerIdB);
        playerIdB = -2;
        loadedB = false;
        analyzedB = false;
        cuePointsB.clear();
        loopBpmButtonB.setSelected(false);
        for (View cuePad : cuePadsB) {
            cuePad.setSelected(false);
            cuePad.setPressed(false);
        }
        volSliderB.setProgress(1000);
        highSliderB.setProgress(500);
        midSliderB.setProgress(500);
        lowSliderB.setProgress(500);
        titleLabelB.setText("");
        waveViewB.reset();
        rollWaveB.reset();
        timeLabelB.setVisibility(View.INVISIBLE);
    }

    /**
     * DecimalFormat ".0" keeps one decimal, so 127.96 shows as 128.0 above the sync label; zero or
     * negative values, such as the -1.0 from unloadTrackA, show the label alone.
     */
    private void updateSyncA(double bpm) {
        DecimalFormat decimalFormat = new DecimalFormat(".0");
        if (bpm > 0.0) {
            syncButtonA.setText(decimalFormat.format(bpm) + "\n" + getString(R.string.sync));
        } else {
            syncButtonA.setText(getString(R.string.sync));
        }
    }

    private void updateSyncB(double bpm) {
        DecimalFormat decimalFormat = new DecimalFormat(".0");
        if (bpm > 0.0) {
            syncButtonB.setText(decimalFormat.format(bpm) + "\n" + getString(R.string.sync));
        } else {
            syncButtonB.setText(getString(R.string.sync));
        }
    }

    /**
     * Press handling for the main CUE buttons and the hot-cue pads. Main CUE: with no track it
     * opens the picker; while playing it pauses and stores the position as cue 0; while paused it
     * jumps to cue 0 and plays for as long as it is held, or stores cue 0 if none is set yet.
     */
    private void onPadDown(View view) {
        int padIndex = 0;
        if (view.getId() == R.id.cueA){
            if (!loadedA) {
                chooseTrackA();
            } else if (playingA){
                view.setPressed(true);
                togglePlayA(!playingA);
                double padTime = engine.getCurrentPosition(playerIdA);
                cuePointsA.put(0, padTime);
                waveViewA.addMarker(0, padTime);
            } else {
                // Cue 0 stays unset until a press stores it, and unloadTrackA clears it again.
                if (cuePointsA.get(0) != null) {
                    view.setSelected(true);
                    engine.seek(playerIdA, cuePointsA.get(0));
                    togglePlayA(true);
                } else {
                    view.setPressed(true);
                    double padTime = engine.getCurrentPosition(playerIdA);
                    cuePointsA.put(0, padTime);
                    waveViewA.addMarker(0, padTime);
                }
            }
        } else if (view.getId() == R.id.cueB){
            if (!loadedB) {
                chooseTrackB();
            } else if (playingB) {
                togglePlayB(!playingB);
                double padTime = engine.getCurrentPosition(playerIdB);
                cuePointsB.put(0, padTime);
                waveViewB.addMarker(0, padTime);
            } else {
                if (cuePointsB.get(0) != null) {
                    view.setSelected(true);
                    engine.seek(playerIdB, cuePointsB.get(0));
                    togglePlayB(true);
                } else {
                    double padTime = engine.getCurrentPosition(playerIdB);
                    cuePointsB.put(0, padTime);
                    waveViewB.addMarker(0, padTime);
                }
            }
        } else if (view == cuePadA1 || view == cuePadA2 || view == cuePadA3 || view == cuePadA4
                || view == cuePadA5 || view == cuePadA6 || view == cuePadA7 || view == cuePadA8) {
            if (!loadedA) return;
            if (view == cuePadA1) {
                padIndex = 1;
            } else if (view == cuePadA2) {
                padIndex = 2;
            } else if (view == cuePadA3) {
                padIndex = 3;
            } else if (view == cuePadA4) {
                padIndex = 4;
            } else if (view == cuePadA5) {
                padIndex = 5;
            } else if (view == cuePadA6) {
                padIndex = 6;
            } else if (view == cuePadA7) {
                padIndex = 7;
            } else if (view == cuePadA8) {
                padIndex = 8;
            }
            // Hot cues (padIndex 1 to 8): in clear mode a press does nothing and onPadUp removes
            // the cue. Otherwise the current play state is saved for onPadUp; an unset pad stores
            // the position, adds a marker and lights, and a lit pad jumps to its cue and plays.
            if (!clearButtonA.isSelected()) {
                wasPlayingA = playingA;
                if (view.isSelected()) {
                    view.setPressed(true);
                    engine.seek(playerIdA, cuePointsA.get(padIndex));
                    togglePlayA(true);
                } else {
                    double padTime = engine.getCurrentPosition(playerIdA);
                    cuePointsA.put(padIndex, padTime);
                    waveViewA.addMarker(padIndex, padTime);
                    view.setSelected(true);
                }
            }
        } else if (view == cuePadB1 || view == cuePadB2 || view == cuePadB3 || view == cuePadB4
                || view == cuePadB5 || view == cuePadB6 || view == cuePadB7 || view == cuePadB8) {
            if (!loadedB) return;
            if (view == cuePadB1) {
                padIndex = 1;
            } else if (view == cuePadB2) {
                padIndex = 2;
            } else if (view == cuePadB3) {
                padIndex = 3;
            } else if (view == cuePadB4) {
                padIndex = 4;
            } else if (view == cuePadB5) {
                padIndex = 5;
            } else if (view == cuePadB6) {
                padIndex = 6;
            } else if (view == cuePadB7) {
                padIndex = 7;
            } else if (view == cuePadB8) {
                padIndex = 8;
            }
            if (!clearButtonB.isSelected()) {
                wasPlayingB = playingB;
                if (view.isSelected()) {
                    view.setPressed(true);
                    engine.seek(playerIdB, cuePointsB.get(padIndex));
                    togglePlayB(true);
                } else {
                    double padTime = engine.getCurrentPosition(playerIdB);
                    cuePointsB.put(padIndex, padTime);
                    waveViewB.addMarker(padIndex, padTime);
                    view.setSelected(true);
                }
            }
        }
    }

    /**
     * Main CUE release always pauses a loaded, playing deck, which ends the hold-to-preview begun
     * in onPadDown. Hot-cue release in clear mode deletes the cue and marker; otherwise the deck
     * returns to the play state saved on press, so a hot cue hit while paused plays only while
     * held.
     */
    private void onPadUp(View view) {
        int padIndex = 0;
        if (view.getId() == R.id.cueA) {
            view.setPressed(false);
            view.setSelected(false);

            if (loadedA && playingA) {
                togglePlayA(!playingA);
            }
        } else if (view.getId() == R.id.cueB) {
            view.setPressed(false);
            view.setSelected(false);
            if (loadedB && playingB) {
                togglePlayB(!playingB);
            }
        } else if (view == cuePadA1 || view == cuePadA2 || view == cuePadA3 || view == cuePadA4
                || view == cuePadA5 || view == cuePadA6 || view == cuePadA7 || view == cuePadA8) {
            if (!loadedA) {
                return;
            }
            if (view == cuePadA1) {
                padIndex = 1;
            } else if (view == cuePadA2) {
                padIndex = 2;
            } else if (view == cuePadA3) {
                padIndex = 3;
            } else if (view == cuePadA4) {
                padIndex = 4;
            } else if (view == cuePadA5) {
                padIndex = 5;
            } else if (view == cuePadA6) {
                padIndex = 6;
            } else if (view == cuePadA7) {
                padIndex = 7;
            } else if (view == cuePadA8) {
                padIndex = 8;
            }

            if (clearButtonA.isSelected()) {
                cuePointsA.remove(padIndex);
                waveViewA.removeMarker(padIndex);
                view.setSelected(false);
                view.setPressed(false);
            } else {
                view.setPressed(false);
                if (wasPlayingA) {
                    togglePlayA(true);
                } else {
                    togglePlayA(false);
                }
            }
        } else if (view == cuePadB1 || view == cuePadB2 || view == cuePadB3 || view == cuePadB4 ||
                view == cuePadB5 || view == cuePadB6 || view == cuePadB7 || view == cuePadB8) {
            if (!loadedB) {
                return;
            }
            if (view == cuePadB1) {
                padIndex = 1;
            } else if (view == cuePadB2) {
                padIndex = 2;
            } else if (view == cuePadB3) {
                padIndex = 3;
            } else if (view == cuePadB4) {
                padIndex = 4;
            } else if (view == cuePadB5) {
                padIndex = 5;
            } else if (view == cuePadB6) {
                padIndex = 6;
            } else if (view == cuePadB7) {
                padIndex = 7;
            } else if (view == cuePadB8) {
                padIndex = 8;
            }
            if (clearButtonB.isSelected()) {
                cuePointsB.remove(padIndex);
                waveViewB.removeMarker(padIndex);
                view.setSelected(false);
                view.setPressed(false);
            } else {
                view.setPressed(false);
                if (wasPlayingB) {
                    togglePlayB(true);
                } else {
                    togglePlayB(false);
                }
            }
        }
    }

    /**
     * Unlights the first selected button and stops; this is enough because loopTouchListener
     * clears before it lights, keeping at most one lit at a time.
     */
    private void clearSelection(List<View> buttons) {
        for (View button : buttons) {
            if (button.isSelected()) {
                button.setSelected(false);
                break;
            }
        }
    }

    /**
     * Hit-tests the slip strip as a grid of two columns and three rows and returns {button,
     * beats}, or null when the point lies outside the view. Left column top to bottom is 1/16, 1/8
     * and 1/4 beat (-16, -8, -4); right column is 2, 1 and 1/2. With width 200 and height 300, x
     * 150 and y 120 fall in the right column's middle row, giving loopBpm1 and 1 beat.
     */
    private Object[] findLoopAt(View loopView, MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        int width = loopView.getWidth();
        int height = loopView.getHeight();
        Object[] loopHit = null;

        if (x > 0 && x < width && y > 0 && y < height) {
            loopHit = new Object[2];
            if (x > 0 && x < width / 2) {
                if (y > 0 && y < height / 3){
                    loopHit[0] = loopView.findViewById(R.id.loopBpm1_16);
                    loopHit[1] = -16;
                } else if (y > height / 3 && y < height * 2/ 3) {
                    loopHit[0] = loopView.findViewById(R.id.loopBpm1_8);
                    loopHit[1] = -8;
                } else {
                    loopHit[0] = loopView.findViewById(R.id.loopBpm1_4);
                    loopHit[1] = -4;
                }
            } else {
                if (y > 0 && y < height / 3) {
                    loopHit[0] = loopView.findViewById(R.id.loopBpm2);
                    loopHit[1] = 2;
                } else if (y > height / 3 && y < height * 2 / 3) {
                    loopHit[0] = loopView.findViewById(R.id.loopBpm1);
                    loopHit[1] = 1;
                } else {
                    loopHit[0] = loopView.findViewById(R.id.loopBpm1_2);
                    loopHit[1] = -2;
                }
            }
        }

        return loopHit;
    }

    //set Effect
    private void setTempoFor(long playerID,int progress){
        // Slider 500 is rate 1.0. Above it the range reaches +32%: 1000 gives 1 + 500 * 2 / 500 *
        // 0.16 = 1.32 and 750 gives 1.16. Below it only -16%: 0 gives 0.84 and 250 gives 0.92.
        // tempoToProgress reverses both scales. The rolling wave gets the same rate, and any id
        // other than playerIdA updates deck B's view.
        double tempoRate = 1.0;
        if (progress != 500){
            if (progress > 500){
                tempoRate = 1 + (progress - 500) * 2 / 500.0 * 0.16;
            } else if (progress < 500){
               tempoRate = 1 - (500 - progress) /500.0 * 0.16;
            }
        }
        engine.setTempo(playerID, tempoRate);
        if (playerID == playerIdA) {
            rollWaveA.setTempoRate(tempoRate);
        } else {
            rollWaveB.setTempoRate(tempoRate);
        }
    }

    /**
     * Turns an engine tempo rate back into a slider position for onTempoChanged, the inverse of
     * setTempoFor: a rate of 1.0 maps to the centre 500, and rates above and below 1.0 use its scales.
     */
    private int tempoToProgress(double rate) {
        int progress = 500;
        if (rate != 1.0) {
            if (rate > 1.0) {
                // Rate 1.16 gives 500 + 0.16 * 500 / 0.32 = 750 and rate 0.92 gives 500 - 0.08 *
                // 500 / 0.16 = 250; Math.round absorbs floating error such as 749.9999.
                progress = (int)Math.round(500.0 + (rate - 1) * 500 / 0.32);
            } else if (rate < 1.0) {
                progress = (int)Math.round(500.0 - (1 - rate) * 500 / 0.16);
            }
        }
        return progress;
    }
    /**
     * Maps an EQ slider to a gain factor. 500 gives 1.0. Below 500 the gain is linear down to 0,
     * so 250 gives 0.5. Above 500 it rises linearly from 1.0 to 10.0 at 1000. The result is never
     * below 0.01, so progress 0 sends 0.01 rather than 0.
     */
    private void setEqBandFor(long playerId, int bandId, int progress) {
        float logValue = 1f;
        if (progress > 500) {
            // For example 750 gives 1 + 250 / 500 * 9 = 5.5.
            logValue = 1f + (progress - 500) / 500.0f * 9.0f;
        } else if (progress < 500) {
            logValue = progress / 500.0f;
        }
        // Progress 1 to 4 gives 0.002 to 0.008 and is raised to the floor as well.
        if (logValue < 0.01) {
            logValue = 0.01f;
        }
        engine.onEQBand(playerId, bandId, logValue);
    }

    /**
     * Opens the picker instead of playing when deck A has no track; otherwise sets the play state
     * without the sync update flag.
     */
    private void togglePlayA(boolean play) {
        if (!loadedA) {
            chooseTrackA();
        } else {
            setPlayStateA(play, false);
        }
    }

    /**
     * Sets playingA, tells the engine, with update true only from sync, swaps the button icon, and
     * starts or stops the 100 ms what-1 tick. The position is logged before and after the engine
     * call.
     */
    private void setPlayStateA(boolean play, boolean update) {
        playingA = play;
        AppLog.log("updatePlayOrPauseA play before seek getCurrentPosition" + engine.getCurrentPosition(playerIdA));
        engine.onPlayPause(playerIdA, playingA, update);
        AppLog.log("updatePlayOrPauseA play after seek getCurrentPosition" + engine.getCurrentPosition(playerIdA));
        playButtonA.setImageResource(playingA ? R.drawable.pause : R.drawable.play);
        playButtonA.setSelected(playingA);

        if (playingA) {
            // One position tick at a time, also when the deck was already playing.
            playbackHandler.removeMessages(1);
            playbackHandler.sendEmptyMessageDelayed(1, 100);
        } else {
            playbackHandler.removeMessages(1);
        }
    }

    private void togglePlayB(boolean play) {
        if (!loadedB) {
           chooseTrackB();
        } else {
            setPlayStateB(play,false);
        }
    }

    /**
     * Deck B counterpart; the parameter shadows the field, so this.playingB names the field.
     */
    private void setPlayStateB(boolean playingB, boolean updateToSyncState) {
        this.playingB = playingB;
        engine.onPlayPause(playerIdB, this.playingB, updateToSyncState);

        playButtonB.setImageResource(playingB ? R.drawable.pause : R.drawable.play);
        playButtonB.setSelected(playingB);

        if (playingB) {
            playbackHandler.removeMessages(2);
            playbackHandler.sendEmptyMessageDelayed(2, 100);
        } else {
            playbackHandler.removeMessages(2);
        }
    }

    /**
     * The three panel toggles exclude each other: showing one hides the other two and the mixer
     * panel, and hiding it brings the mixer back. The check uses OR, so if either deck's panel is
     * gone, both are shown.
     */
    private void toggleEqPanel() {
        if (eqPanelA.getVisibility() == View.GONE || eqPanelB.getVisibility() == View.GONE) {
            fxPanelA.setVisibility(View.GONE);
            fxPanelB.setVisibility(View.GONE);
            loopPanelA.setVisibility(View.GONE);
            loopPanelB.setVisibility(View.GONE);

            eqPanelA.setVisibility(View.VISIBLE);
            eqPanelB.setVisibility(View.VISIBLE);
            mixerPanel.setVisibility(View.GONE);
            eqToggle.setSelected(true);
            loopToggle.setSelected(false);
            fxToggle.setSelected(false);
        } else {
            eqPanelA.setVisibility(View.GONE);
            eqPanelB.setVisibility(View.GONE);
            mixerPanel.setVisibility(View.VISIBLE);
            eqToggle.setSelected(false);
        }
    }

    private void toggleFxPanel() {
        // Same pattern as toggleEqPanel, for the effect panels.
        if (fxPanelA.getVisibility() == View.GONE || fxPanelB.getVisibility() == View.GONE) {
            eqPanelA.setVisibility(View.GONE);
            eqPanelB.setVisibility(View.GONE);
            loopPanelA.setVisibility(View.GONE);
            loopPanelB.setVisibility(View.GONE);

            fxPanelA.setVisibility(View.VISIBLE);
            fxPanelB.setVisibility(View.VISIBLE);
            mixerPanel.setVisibility(View.GONE);
            eqToggle.setSelected(false);
            loopToggle.setSelected(false);
            fxToggle.setSelected(true);
        } else {
            fxPanelA.setVisibility(View.GONE);
            fxPanelB.setVisibility(View.GONE);

            mixerPanel.setVisibility(View.VISIBLE);
            fxToggle.setSelected(false);
        }
    }

    private void toggleLoopPanel() {
        // Same pattern again, for the loop panels.
        if (loopPanelA.getVisibility() == View.GONE || loopPanelB.getVisibility() == View.GONE) {
            fxPanelA.setVisibility(View.GONE);
            fxPanelB.setVisibility(View.GONE);
            eqPanelA.setVisibility(View.GONE);
            eqPanelB.setVisibility(View.GONE);

            loopPanelA.setVisibility(View.VISIBLE);
            loopPanelB.setVisibility(View.VISIBLE);
            mixerPanel.setVisibility(View.GONE);
            eqToggle.setSelected(false);
            loopToggle.setSelected(true);
            fxToggle.setSelected(false);
        } else {
            loopPanelA.setVisibility(View.GONE);
            loopPanelB.setVisibility(View.GONE);

            mixerPanel.setVisibility(View.VISIBLE);
            loopToggle.setSelected(false);
        }
    }

    //切换显示波形的view
    public void switchWaveView(View v) {
        // Switches between the rolling and full waveform layouts and shows the switch icon of
        // whichever layout is now visible; the View parameter lets it act as a click handler.
        if (rollWaveLayout.getVisibility() == View.GONE) {
            rollWaveLayout.setVisibility(View.VISIBLE);
            fullWaveLayout.setVisibility(View.GONE);
            smallWaveSwitch.setVisibility(View.VISIBLE);
            bigWaveSwitch.setVisibility(View.GONE);
        } else {
            fullWaveLayout.setVisibility(View.VISIBLE);
            rollWaveLayout.setVisibility(View.GONE);
            bigWaveSwitch.setVisibility(View.VISIBLE);
            smallWaveSwitch.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Creates the progress dialog once and reuses it later for the save and conversion steps. Here
     * it is shown only around engine.stopRecord on the UI thread, then the save prompt follows.
     */
    private void stopRecording() {
        if (savingDialog == null) {
            savingDialog = new AdProgressDialog(this);
            savingDialog.setMessageText(getString(R.string.saveing));
            savingDialog.setCanceledOnTouchOutside(false);
            savingDialog.setCancelable(false);
            savingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {

                }
            });
        }
        savingDialog.setMessageText(getString(R.string.in_processing));
        savingDialog.setAutoShowAds(false);
        savingDialog.show();
        engine.stopRecord();
        savingDialog.dismiss();

        offerRecordingSave();
    }

    /**
     * Prompts only when the engine reports a record file name. Save shows the progress dialog and
     * saves under the chosen name in the record dir; a result whose file exists goes on to WAV
     * conversion, which dismisses the dialog later, otherwise a failure toast dismisses it now.
     * Cancel discards the recording through cancelRecord and may show an interstitial unless
     * either MyApp build check is true.
     */
    private void offerRecordingSave() {
        if (!TextUtils.isEmpty(engine.getRecordFileName())) {
            RecordSaveDialog recordSaveDialog = new RecordSaveDialog(this, getResources(), engine.getRecordFileName());
            recordSaveDialog.setCancelable(false);
            recordSaveDialog.setCanceledOnTouchOutside(false);
            recordSaveDialog.setSaveListener(new RecordSaveDialog.SaveListener() {
                @Override
                public void onSaveClicked(String fileName, boolean saveEnable) {
                    savingDialog.setMessageText(getString(R.string.saveing));
                    savingDialog.show();

                    engine.saveRecord(new Engine.RecordSaveListener() {
                        @Override
                        public void onSaved(String recordFileName) {
                            if (recordFileName != null && new File(recordFileName).exists()) {
                                convertRecordToWav(recordFileName);
                            } else {
                                Toast.makeText(MainActivity.this, R.string.save_failed, Toast.LENGTH_SHORT).show();
                                savingDialog.dismiss();
                            }
                        }
                    }, new File(FileUtils.getRecordDir(MainActivity.this), fileName).getAbsolutePath());
                }

                @Override
                public void onCancelClicked() {
                    engine.cancelRecord();
                    if (!MyApp.isHuaweiVersion() && !MyApp.isXiaomiVersion()) {
                        InterstitialAdManager.getInstance().showAd2(MainActivity.this);
                    }
                }
            });
            recordSaveDialog.show();
        }
    }

    /**
     * Runs on the app thread pool: MediaPlayer prepares the saved file only to read its duration,
     * which AudioConverter takes for the WAV conversion. UI work is posted back to the main
     * thread. On IOException the file is marked for deletion when the VM exits and a failure toast
     * is shown; the player is released in every case.
     */
    private void convertRecordToWav(String path) {
        MyApp.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                MediaPlayer mediaPlayer = new MediaPlayer();
                try {
                    mediaPlayer.setDataSource(path);
                    mediaPlayer.prepare();

                    long currentDurationMs = mediaPlayer.getDuration();
                    AudioConverter.convert(new File(path), currentDurationMs, AudioConverter.Format.WAV);

                    MyApp.postToMainThread(new Runnable() {
                        @Override
                        public void run() {
                            savingDialog.dismiss();
                            showSavedRecordDialog(path);
                        }
                    });
                } catch (IOException e) {
                    new File(path).deleteOnExit();

                    MyApp.postToMainThread(new Runnable() {
                        @Override
                        public void run() {
                            savingDialog.dismiss();
                            Toast.makeText(MainActivity.this, R.string.save_failed, Toast.LENGTH_SHORT).show();
                        }
                    });
                } finally {
                    mediaPlayer.release();
                }
            }
        });
    }

    /**
     * Shows the saved recording's details; deleting from the dialog removes the file and toasts
     * its name only if the delete succeeded. Dismissing may show an interstitial under the same
     * build checks as cancel.
     */
    private void showSavedRecordDialog(String savedTrack) {
        AudioDetailDialog audioDetailDialog = new AudioDetailDialog(this, 1, savedTrack,
                new AudioDetailDialog.AudioDetailListener() {
            @Override
            public void onRingtoneSet() {}
            @Override
            public void onAudioDeleted(String deletedTrack) {
                File f = new File(deletedTrack);
                if (f.delete()) {
                    String msg = getResources().getString(R.string.delete_succeed, f.getName());
                    Toast.makeText(MainActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
        audioDetailDialog.setCanceledOnTouchOutside(false);
        audioDetailDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (!MyApp.isHuaweiVersion() && !MyApp.isXiaomiVersion()) {
                    InterstitialAdManager.getInstance().showAd2(MainActivity.this);
                }
            }
        });
        audioDetailDialog.show();
    }

    /**
     * Swaps in the recording drawable and starts it; the cast requires R.drawable.recording_icon
     * to be an AnimationDrawable.
     */
    private void startRecordAnim() {
        recordButton.setImageResource(R.drawable.recording_icon);
        AnimationDrawable anim = (AnimationDrawable)recordButton.getDrawable();
        anim.start();
    }

    /**
     * Setting the plain image replaces the animated drawable, so no explicit stop call is made.
     */
    private void stopRecordAnim() {
        recordButton.setImageResource(R.drawable.record);
    }

    /**
     * Holds the activity weakly so queued messages do not keep it alive, and drops a message once
     * the activity is gone or its destroyed flag is set. What 1 and 2 redraw a deck's position and
     * repost every 100 ms while that deck plays; what 3 and 4 carry a seek time in ms from a
     * platter release, apply it, redraw, and restart play and ticks if the deck is playing.
     */
    static class PlaybackHandler extends Handler {
        private final WeakReference<MainActivity> activityRef;
        public PlaybackHandler(MainActivity activity) {
            activityRef = new WeakReference<MainActivity>(activity);
        }

        @Override
        public void handleMessage(Message message) {
            MainActivity activity = activityRef.get();
            if (activity == null || activity.destroyed) {
                return;
            }
            if (message.what == 1) {
                double currentTimeA = activity.engine.getCurrentPosition(activity.playerIdA);
                activity.platterA.setDegree((float) (currentTimeA / 10));
                activity.waveViewA.setPlayPosition(currentTimeA);
                activity.rollWaveA.setPlayPosition(currentTimeA);
                activity.timeLabelA.setText("-" + TimeFormatter.format((long) (activity.durationA - currentTimeA)));

                if (activity.playingA) {
                    sendEmptyMessageDelayed(1, 100);
                }
            } else if (message.what == 2) {
                double currentTimeB = activity.engine.getCurrentPosition(activity.playerIdB);
                activity.platterB.setDegree((float) (currentTimeB / 10));
                activity.waveViewB.setPlayPosition(currentTimeB);
                activity.rollWaveB.setPlayPosition(currentTimeB);
                activity.timeLabelB.setText("-" + TimeFormatter.format((long) (activity.durationB - currentTimeB)));

                if (activity.playingB) {
                    sendEmptyMessageDelayed(2, 100);
                }
            } else if(message.what == 3) {
                // The cast relies on onDegreeEnd storing a boxed Double in message.obj.
                double seekTime = (double)message.obj;
                activity.engine.seek(activity.playerIdA, seekTime);
                activity.waveViewA.setPlayPosition(seekTime);
                activity.rollWaveA.setPlayPosition(seekTime);
                activity.timeLabelA.setText("-" + TimeFormatter.format((long) (activity.durationA - seekTime)));
                if (activity.playingA) {
                    activity.engine.onPlayPause(activity.playerIdA,true);
                    sendEmptyMessageDelayed(1, 100);
                }
            }else if (message.what == 4) {
                double seekTime = (double)message.obj;
                activity.engine.seek(activity.playerIdB, seekTime);
                activity.waveViewB.setPlayPosition(seekTime);
                activity.rollWaveB.setPlayPosition(seekTime);
                activity.timeLabelB.setText("-" + TimeFormatter.format((long) (activity.durationB - seekTime)));
                if (activity.playingB) {
                    activity.engine.onPlayPause(activity.playerIdB,true);
                    sendEmptyMessageDelayed(2, 100);
                }
            }
        }
    }

    /**
     * Only changes visibility; isPadLocked still decides locking from the KEY_IS_COMMENTED
     * preference.
     */
    private void hideLockedPads() {
        for (View view : lockedPads) {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Pads 4, 6, 10 and 12 are locked while KEY_IS_COMMENTED is false, with an unset key
     * defaulting to the opposite of AppConfig.isDebug. A locked tap shows the rate dialog and
     * returns true so the caller skips playback.
     */
    private boolean isPadLocked(View view) {
        boolean locked = false;
        if (view.getId() == R.id.pad4 || view.getId() == R.id.pad6 ||
                view.getId() == R.id.pad10 || view.getId() == R.id.pad12) {
            if (!getSharedPreferences("PRE_DEFAULT",MODE_PRIVATE).getBoolean("KEY_IS_COMMENTED",!AppConfig.isDebug)) {
                locked = true;
                showRateLockDialog(R.string.dlg_rate_lock);
            }
        }
        return locked;
    }
    /**
     * A two-button dialog that cannot be cancelled by Back or an outside touch: the positive
     * button calls MarketUtils.rateApp, the negative button has no listener, and dismissal clears
     * ratingDialogShowing.
     */
    private void showRateLockDialog(int resTitile) {
        MessageDialog messageDialog = new MessageDialog(this);
        messageDialog.setCancelable(false);
        messageDialog.setCanceledOnTouchOutside(false);
        messageDialog.showBothButtons();
        messageDialog.setTitle(resTitile);
        messageDialog.setPositiveButton(R.string.goto_now, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MarketUtils.rateApp(MainActivity.this);
            }
        });
        messageDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                ratingDialogShowing = false;
            }
        });
        messageDialog.setNegativeButton(R.string.no_thanks, null);
        messageDialog.show();
    }

    private void doNothing() { }
}
