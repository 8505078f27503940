/*
 * Lets the user pick or manage audio files on a two-page pager: page 0 lists audio files stored
 * directly in one folder on external storage, and page 1 lists every audio row the MediaStore
 * returns. onCreate wires the tab strip, search bar and pager. The pager adapter is attached right
 * away below API 23, and otherwise only after READ_EXTERNAL_STORAGE is granted; each page loads
 * its list from the MediaStore when the pager creates it. Tapping a song either returns its file
 * Uri to the caller or opens a detail dialog for share, save-as-video, ringtone and delete,
 * depending on Constant.currentDis. The selectedPage field decides which page's adapter the search
 * box filters, and a delete removes the song from both the adapter's shown list and the backing
 * list.
 */
package com.example.audio.update3dj;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.dj.ListNhacAdapter;
import com.app.dj.Songs;
import com.app.more.Constant;
import com.valrinor.musicdj.pro3d.AudioToMVActivity;
import com.velrenix.unust.intertialadsexitloadingandmoreapp.ModUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * Holds the views, both song lists and their adapters as fields, so the pager adapter, the search
 * watcher and the dialogs all work on the same state.
 */
public class MainActivity extends Activity {
    private ViewPager vpgTab;
    private ImageView imvBack, imvSearch, imv_clear , imvSearchBack;
    private View lineAudio, lineLocal;
    /**
     * Index of the page the user is on, either 0 or 1. Tab clicks and page scrolls write it, and
     * the search TextWatcher reads it.
     */
    private int selectedPage;
    private RelativeLayout rlAudio, rlLocal, rlSearch, rlToolbar;
    private EditText edtSearchSong;
    private LinearLayout llTabs;
    /**
     * Backing list for page 1. getListNhac appends to it, and removeEntry deletes from it.
     */
    private ArrayList<Songs> arrSongs = new ArrayList<>();
    /**
     * Backing list for page 0. getMyAudio appends to it, and removeEntry deletes from it.
     */
    private ArrayList<Songs> arrMyAudio = new ArrayList<>();
    private ListView lvMyAudio, lvNhac;
    /**
     * Both adapters stay null until the pager creates their page. Typing a search before that
     * makes getFilter throw a NullPointerException, which the watcher catches.
     */
    private ListNhacAdapter mAdapterAudio, mAdapterLocal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Layout and view ids are looked up by their resource names through ModUtils, so renaming
        // a layout or view id only fails at runtime.
        setContentView(ModUtils.getIdLayout(MainActivity.this, "activity_main2"));
        vpgTab = findViewById(ModUtils.findViewId(MainActivity.this, "vpg_audio_activity"));
        imvBack = findViewById(ModUtils.findViewId(MainActivity.this, "imv_back"));
        lineAudio = findViewById(ModUtils.findViewId(MainActivity.this, "line_audios"));
        lineLocal = findViewById(ModUtils.findViewId(MainActivity.this, "line_local"));
        rlAudio = findViewById(ModUtils.findViewId(MainActivity.this, "rl_audio"));
        rlLocal = findViewById(ModUtils.findViewId(MainActivity.this, "rl_local"));
        rlSearch = findViewById(ModUtils.findViewId(MainActivity.this, "rl_search"));
        rlToolbar = findViewById(ModUtils.findViewId(MainActivity.this, "rl_toolbar"));
        edtSearchSong = findViewById(ModUtils.findViewId(MainActivity.this, "edt_search_input"));
        imvSearch = findViewById(ModUtils.findViewId(MainActivity.this, "imv_search"));
        llTabs = findViewById(ModUtils.findViewId(MainActivity.this, "ll_postion_list"));
        imv_clear = findViewById(ModUtils.findViewId(MainActivity.this, "imv_clear"));
        imvSearchBack = findViewById(ModUtils.findViewId(MainActivity.this, "imv_back_2"));

        // Starting state: the underline for page 0 is shown, the toolbar is shown, and the search
        // bar is hidden. INVISIBLE keeps the search bar's space in the layout.
        lineAudio.setVisibility(View.VISIBLE);
        lineLocal.setVisibility(View.GONE);
        rlToolbar.setVisibility(View.VISIBLE);
        rlSearch.setVisibility(View.INVISIBLE);

        imvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaves through the normal back handling. No result is set here, so the caller
                // gets the default cancelled result.
                onBackPressed();
            }
        });

        imvSearchBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaving search mode brings back the toolbar and tabs, but leaves the typed text
                // and any filter already applied as they are.
                rlToolbar.setVisibility(View.VISIBLE);
                rlSearch.setVisibility(View.INVISIBLE);
                llTabs.setVisibility(View.VISIBLE);
            }
        });

        // Keeps the tab underline, selectedPage and the hidden search bar in step with swipes.
        // onPageScrolled fires many times during a drag, and its position is the page at the left
        // edge, so during a drag from page 0 to page 1 it stays 0 until page 1 fills the screen.
        vpgTab.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // while the page is being swiped
                if (position == 0) {
                    lineAudio.setVisibility(View.VISIBLE);
                    lineLocal.setVisibility(View.GONE);
                } else {
                    lineAudio.setVisibility(View.GONE);
                    lineLocal.setVisibility(View.VISIBLE);
                }
                rlToolbar.setVisibility(View.VISIBLE);
                rlSearch.setVisibility(View.INVISIBLE);
                selectedPage = position;
            }

            @Override
            public void onPageSelected(int i) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        vpgTab.setCurrentItem(0);

        // Tab clicks set the same state as the scroll listener, but set it right away for the
        // target page.
        rlAudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vpgTab.setCurrentItem(0);
                lineAudio.setVisibility(View.VISIBLE);
                lineLocal.setVisibility(View.GONE);
                selectedPage = 0;
                rlToolbar.setVisibility(View.VISIBLE);
                rlSearch.setVisibility(View.INVISIBLE);
            }
        });

        rlLocal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vpgTab.setCurrentItem(1);
                lineAudio.setVisibility(View.GONE);
                lineLocal.setVisibility(View.VISIBLE);
                selectedPage = 1;
                rlToolbar.setVisibility(View.VISIBLE);
                rlSearch.setVisibility(View.INVISIBLE);
            }
        });

        imvSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Search mode swaps the toolbar for the search bar. The tab strip is set to GONE,
                // so its space is freed while the user types.
                rlToolbar.setVisibility(View.INVISIBLE);
                rlSearch.setVisibility(View.VISIBLE);
                llTabs.setVisibility(View.GONE);
            }
        });

        imv_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!edtSearchSong.getText().equals("")) {
                    // Clearing the field calls onTextChanged with empty text, so the current
                    // page's adapter is filtered again with an empty query.
                    edtSearchSong.setText("");
                }
            }
        });

        edtSearchSong.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i1) {
                Log.e("test", "onTextChanged");
                // selectedPage decides which page's list the search text filters: 0 filters my
                // audio, 1 filters the device songs.
                if (selectedPage == 0) {
                    try {
                        // Android's Filter runs its work on a worker thread and publishes the
                        // result later, so the shown list changes shortly after each keystroke,
                        // not at once.
                        mAdapterAudio.getFilter().filter(charSequence.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (selectedPage == 1) {
                    Log.e("test", "onTextChanged");
                    try {
                        mAdapterLocal.getFilter().filter(charSequence.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // The request code 200 is matched in onRequestPermissionsResult. Below API 23 storage
        // permission is granted at install time, so the adapter is attached here instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 200);
        } else {
            vpgTab.setAdapter(new MyAdapterVpg(MainActivity.this));
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.e("test", "onRequestPermissionsResult");

        switch (requestCode) {
            case 200: {

                // grantResults can be empty when the request is interrupted, so its length is
                // checked before reading index 0.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission is granted
                    Log.e("test", "OK Permission");
                    // Attaching the adapter is what makes the pager create both pages and run the
                    // MediaStore queries. When permission is denied, the pager stays empty and
                    // only the toast appears.
                    vpgTab.setAdapter(new MyAdapterVpg(MainActivity.this));
                } else {
                    Toast.makeText(MainActivity.this, "You should accept permission to continue using application", Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
    }

    /**
     * Only logs. The write-settings screen opened by the ringtone button also uses request code
     * 200, and when it returns nothing here reacts, so the user must press the ringtone button
     * again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("test", "onActivityResult");
    }

    /**
     * Fixed two-page adapter. Each page's view is inflated, filled and added to the container
     * inside instantiateItem and returned as its own key, which is why isViewFromObject compares
     * by identity.
     */
    public class MyAdapterVpg extends PagerAdapter {
        private Context context;

        public MyAdapterVpg(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            // Two pages: 0 for the folder audio and 1 for all device audio. These match the values
            // of selectedPage.
            return 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ViewGroup layout = null;
            LayoutInflater inflater = LayoutInflater.from(MainActivity.this);
            switch (position) {
                case 0:
                    layout = (ViewGroup) inflater.inflate(ModUtils.getIdLayout(context, "pager_my_audio"), container, false);
                    // The list is filled before the adapter is built, so the adapter gets
                    // arrMyAudio already loaded from the folder query.
                    getMyAudio();
                    lvMyAudio = layout.findViewById(ModUtils.findViewId(context, "lv_audio"));
                    mAdapterAudio = new ListNhacAdapter(arrMyAudio, context);
                    mAdapterAudio.listener(new ListNhacAdapter.Communication() {
                        @Override
                        public void clickSongs(int pos) {
                            if (Constant.currentDis == 0) {
                                // pos indexes getListData(), the adapter's current list, which can
                                // be narrowed by a search, and not arrMyAudio.
                                Log.e("Update", mAdapterAudio.getListData().get(pos).getSongTitle());
                                Intent resultIntent = new Intent();
                                resultIntent.setData(Uri.fromFile(new File(mAdapterAudio.getListData().get(pos).getPath())));
                                setResult(RESULT_OK, resultIntent);
                                finish();
                            } else {
                                String path = mAdapterAudio.getListData().get(pos).getPath();
                                long id = mAdapterAudio.getListData().get(pos).getSongID();
                                // The 0 tells showDeleteConfirmation to remove the entry from arrMyAudio after
                                // a delete.
                                showMyDialog(path, id, pos, 0);
                            }
                        }

                        @Override
                        public void playSong(int pos) {
                            try {
                                final File file = new File(mAdapterAudio.getListData().get(pos).getPath());
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_VIEW);
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                // The path is wrapped in a FileProvider content Uri with a read
                                // grant so an outside player can open it. getUriForFile throws for
                                // a file outside the provider's configured paths, and
                                // startActivity throws when no app handles audio. Both cases end
                                // in the toast.
                                intent.setDataAndType(FileProvider.getUriForFile(context, "com.valrinor.music.dj3d.provider", file), "audio/*");

                                context.startActivity(intent);
                            } catch (Exception e) {
                                Toast.makeText(context, "Device have not player default, please click item to use this song to mixer !!", Toast.LENGTH_SHORT).show();
                                e.printStackTrace();
                            }
                        }
                    });
                    lvMyAudio.setAdapter(mAdapterAudio);
                    lvMyAudio.setTextFilterEnabled(true);
                    // PagerAdapter requires instantiateItem to add the page to the container
                    // itself. Returning the layout without adding it would leave the page blank.
                    container.addView(layout);
                    break;
                case 1:
                    layout = (ViewGroup) inflater.inflate(ModUtils.getIdLayout(context, "pager_list_songs"), container, false);
                    getListNhac();
                    lvNhac = layout.findViewById(ModUtils.findViewId(context, "lv_nhac"));
                    // Hides the soft keyboard when the user scrolls down this list.
                    // mLastFirstVisibleItem starts at 0 and is compared with the new first visible
                    // index on each callback.
                    lvNhac.setOnScrollListener(new AbsListView.OnScrollListener() {
                        private int mLastFirstVisibleItem;

                        @Override
                        public void onScrollStateChanged(AbsListView absListView, int scrollState) {

                        }

                        @Override
                        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                            Log.e("SCROLLING", "TRUE");
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            View view = getCurrentFocus();

                            // For example, a first visible index that moves from 3 to 5 is a
                            // scroll down and hides the keyboard if it is open. A move from 5 to 3
                            // only logs.
                            if (mLastFirstVisibleItem < firstVisibleItem) {
                                if (imm.isAcceptingText()) {
                                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                                }
                            }

                            if (mLastFirstVisibleItem > firstVisibleItem) {
                                Log.i("SCROLLING UP", "TRUE");
                            }
                            mLastFirstVisibleItem = firstVisibleItem;
                        }
                    });
                    // Built after getListNhac returns, so the adapter starts with every row the
                    // loop kept.
                    mAdapterLocal = new ListNhacAdapter(arrSongs, context);
                    mAdapterLocal.listener(new ListNhacAdapter.Communication() {
                        @Override
                        public void clickSongs(int pos) {
                            if (Constant.currentDis == 0) {
                                Log.e("Update", mAdapterLocal.getListData().get(pos).getSongTitle());
                                Intent resultIntent = new Intent();
                                resultIntent.setData(Uri.fromFile(new File(mAdapterLocal.getListData().get(pos).getPath())));
                                setResult(RESULT_OK, resultIntent);
                                finish();
                            } else {
                                String path = mAdapterLocal.getListData().get(pos).getPath();
                                // The MediaStore row id is passed along for the ringtone Uri and
                                // for deleting the media row.
                                long id = mAdapterLocal.getListData().get(pos).getSongID();
                                // The 1 tells showDeleteConfirmation to remove the entry from arrSongs after a
                                // delete.
                                showMyDialog(path, id, pos, 1);
                            }
                        }

                        @Override
                        public void playSong(int pos) {
                            try {
                                final File file = new File(mAdapterLocal.getListData().get(pos).getPath());
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_VIEW);
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                intent.setDataAndType(FileProvider.getUriForFile(context.getApplicationContext(), "com.valrinor.music.dj3d.provider", file), "audio/*");

                                context.startActivity(intent);
                            } catch (Exception e) {
                                Toast.makeText(context, "Device have not player default, please click item to use this song to mixer !!", Toast.LENGTH_SHORT).show();
                                e.printStackTrace();
                            }
                        }
                    });
                    lvNhac.setAdapter(mAdapterLocal);
                    lvNhac.setTextFilterEnabled(true);
                    container.addView(layout);
                    break;
            }
            // Since getCount is 2, only positions 0 and 1 occur, so layout is never returned as
            // null.
            return layout;
        }

    }

    /**
     * Queries every external audio row, with no filter and no sort order, and appends one Songs
     * entry per usable row to arrSongs. Calling it again adds the same rows a second time.
     */
    public void getListNhac() {

        ContentResolver contentResolver = getContentResolver();
        Uri songUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

        Cursor songCursor = contentResolver.query(songUri, null, null, null, null);
        // moveToFirst is false for an empty cursor, so arrSongs stays unchanged, but the cursor is
        // still closed below.
        if (songCursor != null && songCursor.moveToFirst()) {
            int idColumn = songCursor.getColumnIndex(MediaStore.Audio.Media._ID);
            int titleColumn = songCursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
            // A missing DATA column throws here, outside the per-row try, and ends the whole
            // method. The other lookups return -1 instead of throwing.
            final int dataColumn = songCursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DATA);
            final int durationColumn = songCursor.getColumnIndex(MediaStore.Audio.AudioColumns.DURATION);
            final int artistColumn = songCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);

            do {
                // Each row has its own try, so a row with bad data is skipped and the rest are
                // still read. A null duration makes parseInt throw a NumberFormatException, which
                // skips the row.
                try {
                    long currentId = songCursor.getLong(idColumn);
                    String currentTitle = songCursor.getString(titleColumn);
                    String mPath = songCursor.getString(dataColumn);
                    String artist = songCursor.getString(artistColumn);
                    String duration = songCursor.getString(durationColumn);
                    // Duration is in milliseconds and is cut down to whole seconds. For example,
                    // 3725000 gives 3725 s, which splits into 1 h, 125 s left, then 2 min and 5 s,
                    // shown as "01:02:05". 245300 gives 245 s, shown as "04:05".
                    final int time = Integer.parseInt(duration) / 1000;
                    final int hour = time / 3600;
                    int remain = time % 3600;
                    final int minutes = remain / 60;
                    remain = remain % 60;
                    final int second = remain;
                    String strHour = String.format("%02d", hour);
                    String strMinutes = String.format("%02d", minutes);
                    String strSecond = String.format("%02d", second);
                    String timeLast;
                    if (hour > 0) {
                        timeLast = strHour + ":" + strMinutes + ":" + strSecond;
                    } else {
                        timeLast = strMinutes + ":" + strSecond;
                    }
                    Log.e("test", "timeLast : " + timeLast);
                    // Any track shorter than one second formats as "00:00" and is left out of the
                    // list.
                    if (!timeLast.equalsIgnoreCase("00:00")) {
                        arrSongs.add(new Songs(currentId, currentTitle, mPath, timeLast, artist));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } while (songCursor.moveToNext());
            Log.e("test", "size nh\u1ea1c : " + arrSongs.size());
        }
        if (songCursor != null) songCursor.close();
    }

    /**
     * Lists audio directly inside one fixed folder under external storage, newest modified first.
     * The selection keeps paths that start with the folder but have no further slash, so
     * subfolders are excluded. For example, ".../Audios/a.mp3" matches only the first pattern and
     * is kept, while ".../Audios/old/b.mp3" matches both and is dropped.
     */
    public void getMyAudio() {
        String path = Environment.getExternalStorageDirectory().getPath();
        // The trailing slash stops the prefix from also matching a sibling folder whose name
        // starts the same, such as "Audios2".
        path += "/mixerlab/3D DJ Mixer/Audios/";
        Log.e("test", "path : " + path);
        ContentResolver resolver = getContentResolver();
        Cursor audioCursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                null,
                MediaStore.MediaColumns.DATA + " LIKE ? AND "
                        + MediaStore.MediaColumns.DATA + " NOT LIKE ?",
                new String[]{path + "%", path + "%/%"},
                MediaStore.Audio.Media.DATE_MODIFIED + " DESC");
        // Unlike getListNhac, only the duration parse is guarded here. An error in any other read
        // ends the method.
        if (audioCursor != null && audioCursor.moveToFirst()) {
            int idColumn = audioCursor.getColumnIndex(MediaStore.Audio.Media._ID);
            int titleColumn = audioCursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
            final int dataColumn = audioCursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DATA);
            final int durationColumn = audioCursor.getColumnIndex(MediaStore.Audio.AudioColumns.DURATION);
            final int artistColumn = audioCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);
            do {
                long id = audioCursor.getLong(idColumn);
                String currentTitle = audioCursor.getString(titleColumn);
                String mPath = audioCursor.getString(dataColumn);
                String artist = audioCursor.getString(artistColumn);
                String duration = audioCursor.getString(durationColumn);
                // Same formatting as getListNhac. For example, 59999 ms gives 59 s, shown as
                // "00:59". As there, a row whose duration is null or not a number is skipped.
                final int time;
                try {
                    time = Integer.parseInt(duration) / 1000;
                } catch (NumberFormatException e) {
                    // In a do-while, continue jumps to the moveToNext condition, so the bad row is
                    // skipped and the loop still advances.
                    continue;
                }
                final int hour = time / 3600;
                int remain = time % 3600;
                final int minutes = remain / 60;
                remain = remain % 60;
                final int second = remain;
                String strHour = String.format("%02d", hour);
                String strMinutes = String.format("%02d", minutes);
                String strSecond = String.format("%02d", second);
                String timeLast;
                if (hour > 0) {
                    timeLast = strHour + ":" + strMinutes + ":" + strSecond;
                } else {
                    timeLast = strMinutes + ":" + strSecond;
                }
                Log.e("test", "timeLast : " + timeLast);
                if (!timeLast.equalsIgnoreCase("00:00")) {
                    arrMyAudio.add(new Songs(id, currentTitle, mPath, timeLast, artist));
                }

            } while (audioCursor.moveToNext());
            Log.e("test", "size : " + arrMyAudio.size());
        }
        if (audioCursor != null) audioCursor.close();
    }

    /**
     * The detail dialog most recently opened. It is kept as a field so the delete confirmation can
     * close it too, and each showMyDialog call replaces it.
     */
    Dialog mdialog;

    /**
     * Opens the action dialog for one song. kind picks the list (0 for folder audio, 1 for device
     * audio), pos is the index in that adapter's shown list, and id is the MediaStore row id used
     * for the ringtone and for deleting.
     */
    public void showMyDialog(final String path, long id, int pos, final int kind) {
        mdialog = new Dialog(MainActivity.this);
        mdialog.setContentView(ModUtils.getIdLayout(MainActivity.this, "dialog_audio_detail_layout"));
        mdialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        final TextView tvFileName = mdialog.findViewById(ModUtils.findViewId(MainActivity.this, "tvFileName"));
        Button btnShare = mdialog.findViewById(ModUtils.findViewId(MainActivity.this, "butShare"));
        Button butSaveAsVideo = mdialog.findViewById(ModUtils.findViewId(MainActivity.this, "butSaveAsVideo"));
        Button butSetPhoneRinging = mdialog.findViewById(ModUtils.findViewId(MainActivity.this, "butSetPhoneRinging"));
        Button btnDelete = mdialog.findViewById(ModUtils.findViewId(MainActivity.this, "btnDelete"));
        ImageView imv_close = mdialog.findViewById(ModUtils.findViewId(MainActivity.this, "imv_close"));
        tvFileName.setText(path);
        // Save-as-video and share both open AudioToMVActivity with the same path. Only the
        // EXTRA_IS_SAVE_AS_VIDEO flag differs: true here, false for share.
        butSaveAsVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, AudioToMVActivity.class);
                intent.putExtra("EXTRA_IS_SAVE_AS_VIDEO", true);
                intent.putExtra("EXTRA_AUDIO_PATH", path);
                startActivity(intent);
                mdialog.dismiss();
            }
        });
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDeleteConfirmation(path, kind, pos, id);
            }
        });
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, AudioToMVActivity.class);
                intent.putExtra("EXTRA_IS_SAVE_AS_VIDEO", false);
                intent.putExtra("EXTRA_AUDIO_PATH", path);
                startActivity(intent);
                mdialog.dismiss();
            }
        });
        butSetPhoneRinging.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // From API 23, changing the system ringtone needs the write-settings grant.
                // Without it, the app's settings screen opens and no ringtone is set in this tap.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!Settings.System.canWrite(getApplicationContext())) {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:" + getPackageName()));
                        startActivityForResult(intent, 200);
                    } else {
                        // Builds the content Uri for the row by appending its id. For example, id
                        // 42 gives EXTERNAL_CONTENT_URI followed by "/42".
                        Uri newUri = Uri.parse(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "/" + id);
                        try {
                            RingtoneManager.setActualDefaultRingtoneUri(MainActivity.this, RingtoneManager.TYPE_RINGTONE, newUri);
                            // Shown only when setting the ringtone did not throw.
                            Toast.makeText(MainActivity.this, "Set Ringtone success!!", Toast.LENGTH_SHORT)
                                    .show();
                        } catch (Throwable t) {
                            // Failures are only printed, so the user sees no message when the
                            // ringtone is not set.
                            t.printStackTrace();
                        }
                    }
                } else {
                    Uri newUri = Uri.parse(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "/" + id);
                    try {
                        RingtoneManager.setActualDefaultRingtoneUri(MainActivity.this, RingtoneManager.TYPE_RINGTONE, newUri);
                        Toast.makeText(MainActivity.this, "Set Ringtone success!!", Toast.LENGTH_SHORT)
                                .show();
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
            }
        });
        imv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mdialog.dismiss();
            }
        });
        mdialog.show();
    }

    private void showDeleteConfirmation(final String path, final int kind, final int pos, final long id) {
        AlertDialog.Builder builder;
        // From Lollipop the confirmation uses the platform Material alert theme. Older versions
        // use the default dialog theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(MainActivity.this, android.R.style.Theme_Material_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(MainActivity.this);
        }
        builder.setTitle("Delete file")
                .setMessage("Are you sure you want to delete this file?")
                .setPositiveButton(android.R.string.yes,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Order matters: the file on disk is deleted first, then its
                                // MediaStore row, then the list entries, so the screen only
                                // changes after the file is really gone.
                                File file = new File(path);
                                // A file that could not be removed keeps its media row and entry.
                                if (!file.delete()) {
                                    Toast.makeText(MainActivity.this, "Delete failed!!", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                ContentResolver contentResolver = getContentResolver();
                                // The where clause is built from the numeric row id, so it matches
                                // at most that one row.
                                contentResolver.delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.MediaColumns._ID + "=" + id, null);
                                Toast.makeText(MainActivity.this, "Delete Success!!", Toast.LENGTH_SHORT).show();
                                // The removed index refers to the list the tapped adapter shows,
                                // which a search may have narrowed.
                                if (kind == 0) {
                                    Log.e("test", "refest kind = 0");
                                    removeEntry(arrMyAudio, mAdapterAudio, pos);
                                    mAdapterAudio.notifyDataSetChanged();
                                } else {
                                    Log.e("test", "refest kind = 1");
                                    removeEntry(arrSongs, mAdapterLocal, pos);
                                    mAdapterLocal.notifyDataSetChanged();
                                }
                                // Both the confirmation and the detail dialog are closed, since
                                // the song the detail dialog showed is gone.
                                dialog.dismiss();
                                mdialog.dismiss();
                            }
                        })
                .setNegativeButton(android.R.string.no,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Cancelling also closes the detail dialog, so the user goes
                                // straight back to the list.
                                dialog.dismiss();
                                mdialog.dismiss();
                            }
                        })
                .setIcon(android.R.drawable.ic_dialog_alert).show();
    }

    /**
     * Removes the entry at pos of the adapter's shown list, and the same song (by id) from the full
     * list, which differ while a search has narrowed the shown list to copies.
     */
    private void removeEntry(ArrayList<Songs> all, ListNhacAdapter adapter, int pos) {
        // The shown entry is removed first to learn its song id, and a pos outside the shown list
        // throws here. The loop then removes only the first entry with that id from the full list.
        // If the full list no longer holds that id, nothing more is removed.
        long id = adapter.getListData().remove(pos).getSongID();
        for (int i = 0; i < all.size(); i++) {
            if (all.get(i).getSongID() == id) {
                all.remove(i);
                break;
            }
        }
    }
}
