// Stand-in for Android's media provider (host part, authority "media"). Robolectric brings its own
// FakeMediaProvider, but that one follows today's scoped-storage rules: it refuses `_data` in insert
// and deletes by selection on the collection. This app is a legacy-storage app (targetSdk 28) that
// inserts `_data` and deletes by `_id=` / `_data=?`, as the device's provider allowed it. The start
// (AppStart) and the tests register this class in FakeMediaProvider's place through
// HostSetup.install(): Robolectric.buildContentProvider(MediaStoreProvider.class).create(info) with a
// ProviderInfo whose authority is "media", which replaces the provider the ContentResolver hands out.
package com.valrinor.musicdj.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The audio table of the media provider, in an in-memory SQLite database. Every query first scans
 * external storage, so audio files written since then show up (a changed file gets its size,
 * duration and date again) and rows whose file is gone drop out. Answers
 * content://media/&lt;volume&gt;/audio/media and .../&lt;id&gt; for every volume (internal, external,
 * external_primary), all over the one table: under Robolectric the external storage directory is
 * not below /storage, so MediaStore.Audio.Media.getContentUriForPath names the internal volume for it.
 */
public class MediaStoreProvider extends ContentProvider {
    private static final String TABLE = "audio";
    private static final String DIR_TYPE = "vnd.android.cursor.dir/audio";

    /** The file name extensions the scan indexes, with their MIME types. */
    private static final Map<String, String> MIME_TYPES = new HashMap<>();

    static {
        MIME_TYPES.put("wav", "audio/x-wav");
        MIME_TYPES.put("mp3", "audio/mpeg");
        MIME_TYPES.put("m4a", "audio/mp4");
        MIME_TYPES.put("aac", "audio/aac");
        MIME_TYPES.put("ogg", "audio/ogg");
        MIME_TYPES.put("flac", "audio/flac");
        MIME_TYPES.put("amr", "audio/amr");
    }

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE,"
                + " _display_name TEXT, title TEXT, artist TEXT, duration INTEGER, _size INTEGER,"
                + " mime_type TEXT, date_modified INTEGER, is_ringtone INTEGER, is_notification INTEGER,"
                + " is_alarm INTEGER, is_music INTEGER)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String id = rowId(uri);
        scan();
        return db.query(TABLE, projection, where(id, selection), whereArgs(id, selectionArgs), null, null, sortOrder);
    }

    /**
     * Stores the given columns as they are (a legacy app names the file in `_data`).
     *
     * @return the new row's URI under the volume inserted into, or null when the row was refused
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (rowId(uri) != null) {
            throw new IllegalArgumentException("Insert into a row URI: " + uri);
        }
        long id = db.insert(TABLE, null, values);
        return id == -1 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String id = rowId(uri);
        return db.update(TABLE, values, where(id, selection), whereArgs(id, selectionArgs));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String id = rowId(uri);
        return db.delete(TABLE, where(id, selection), whereArgs(id, selectionArgs));
    }

    /**
     * The row's MIME type (RingtoneManager checks it before it takes a ringtone URI).
     */
    @Override
    public String getType(Uri uri) {
        String id = rowId(uri);
        if (id == null) {
            return DIR_TYPE;
        }
        Cursor cursor = db.query(TABLE, new String[]{"mime_type"}, "_id=?", new String[]{id}, null, null, null);
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Length in ms of a RIFF/WAVE file, from the byte rate of its fmt chunk and the size of its data
     * chunk (cut to what the file holds); 0 when the file is not a WAV.
     */
    public static long wavDurationMs(File file) {
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            byte[] tag = new byte[4];
            in.readFully(tag);
            String riff = new String(tag, StandardCharsets.US_ASCII);
            in.skipBytes(4);
            in.readFully(tag);
            if (!riff.equals("RIFF") || !new String(tag, StandardCharsets.US_ASCII).equals("WAVE")) {
                return 0;
            }
            long byteRate = 0;
            while (in.getFilePointer() + 8 <= in.length()) {
                in.readFully(tag);
                String chunk = new String(tag, StandardCharsets.US_ASCII);
                long size = Integer.reverseBytes(in.readInt()) & 0xffffffffL;
                long start = in.getFilePointer();
                if (chunk.equals("data")) {
                    long bytes = Math.min(size, in.length() - start);
                    return byteRate > 0 ? bytes * 1000 / byteRate : 0;
                }
                if (chunk.equals("fmt ")) {
                    // audio format (2 bytes), channels (2), sample rate (4), then the byte rate
                    in.skipBytes(8);
                    byteRate = Integer.reverseBytes(in.readInt()) & 0xffffffffL;
                }
                in.seek(start + size + (size & 1));
            }
        } catch (IOException e) {
            // not readable as a WAV
        }
        return 0;
    }

    /**
     * Brings the table in line with the audio files on external storage.
     */
    private synchronized void scan() {
        Map<String, Long> known = new HashMap<>();
        Cursor cursor = db.query(TABLE, new String[]{"_data", "date_modified"}, "_data IS NOT NULL", null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                known.put(cursor.getString(0), cursor.isNull(1) ? null : cursor.getLong(1));
            }
        } finally {
            cursor.close();
        }
        for (String path : known.keySet()) {
            if (!new File(path).exists()) {
                db.delete(TABLE, "_data=?", new String[]{path});
            }
        }
        List<File> files = new ArrayList<>();
        collectAudio(Environment.getExternalStorageDirectory(), files);
        for (File file : files) {
            String path = file.getAbsolutePath();
            long modified = file.lastModified() / 1000;
            ContentValues values = new ContentValues();
            values.put("_size", file.length());
            values.put("duration", wavDurationMs(file));
            values.put("date_modified", modified);
            if (!known.containsKey(path)) {
                String name = file.getName();
                values.put("_data", path);
                values.put("_display_name", name);
                values.put("title", name.substring(0, name.lastIndexOf('.')));
                values.put("artist", "<unknown>");
                values.put("mime_type", MIME_TYPES.get(extension(name)));
                values.put("is_ringtone", 0);
                values.put("is_notification", 0);
                values.put("is_alarm", 0);
                values.put("is_music", 1);
                db.insert(TABLE, null, values);
            } else if (!Long.valueOf(modified).equals(known.get(path))) {
                db.update(TABLE, values, "_data=?", new String[]{path});
            }
        }
    }

    private static void collectAudio(File dir, List<File> out) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                collectAudio(file, out);
            } else if (MIME_TYPES.containsKey(extension(file.getName()))) {
                out.add(file);
            }
        }
    }

    private static String extension(String name) {
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    /**
     * The id of a content://media/&lt;volume&gt;/audio/media/&lt;id&gt; URI, null for the collection.
     */
    private static String rowId(Uri uri) {
        List<String> segments = uri.getPathSegments();
        if (segments.size() < 3 || segments.size() > 4
                || !segments.get(1).equals("audio") || !segments.get(2).equals("media")) {
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        return segments.size() == 4 ? segments.get(3) : null;
    }

    /** The caller's selection, narrowed to the URI's row when it names one. */
    private static String where(String id, String selection) {
        if (id == null) {
            return selection;
        }
        return TextUtils.isEmpty(selection) ? "_id=?" : "_id=? AND (" + selection + ")";
    }

    private static String[] whereArgs(String id, String[] selectionArgs) {
        if (id == null) {
            return selectionArgs;
        }
        String[] args = new String[1 + (selectionArgs == null ? 0 : selectionArgs.length)];
        args[0] = id;
        if (selectionArgs != null) {
            System.arraycopy(selectionArgs, 0, args, 1, selectionArgs.length);
        }
        return args;
    }
}
