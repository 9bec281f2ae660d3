/*
 * Stand-in for the device's media store (authority "media"), which Robolectric lacks: an
 * SQLite-backed content provider holding the audio rows (content://media/external/audio/media
 * and .../media/<id>; "internal" is the same table), filled from the audio files under external
 * storage with their ID3 names, path and duration (the media scanner's part: scan() and the
 * "scan_file" call that MediaScannerConnection makes).
 */
package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

import java.io.File;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MediaStoreStandIn extends ContentProvider {

    static final String AUTHORITY = "media";
    static final Uri EXTERNAL = Uri.parse("content://media/external/audio/media");
    private static final String TABLE = "audio";
    private static final String UNKNOWN = "<unknown>";

    /** Kept, so that its level stays set (tag reading logs much). */
    private static final Logger TAGGER_LOG = Logger.getLogger("org.jaudiotagger");

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        TAGGER_LOG.setLevel(Level.OFF);
        // A null name gives SQLiteOpenHelper an in-memory database, so rows last only as long as
        // this provider instance; the platform media store keeps its database on disk.
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, "
                        + "_display_name TEXT, _size INTEGER, mime_type TEXT, title TEXT, title_key TEXT, "
                        + "artist TEXT, artist_id INTEGER, album TEXT, album_id INTEGER, duration INTEGER, "
                        + "track INTEGER, year INTEGER, date_added INTEGER, date_modified INTEGER, "
                        + "is_ringtone INTEGER DEFAULT 0, is_notification INTEGER DEFAULT 0, "
                        + "is_alarm INTEGER DEFAULT 0, is_music INTEGER DEFAULT 1, is_podcast INTEGER DEFAULT 0, "
                        + "bookmark INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    private static boolean isAudio(Uri uri) {
        List<String> seg = uri.getPathSegments();
        // Only audio/media paths are served: queries on other media store tables, such as images
        // or artists, get null here, while the platform provider serves them.
        return seg.size() >= 3 && seg.get(1).equals("audio") && seg.get(2).equals("media");
    }

    private static String idOf(Uri uri) {
        List<String> seg = uri.getPathSegments();
        return seg.size() >= 4 ? seg.get(3) : null;
    }

    private static String withId(String selection, String id) {
        String byId = "_id=" + Long.parseLong(id);
        return selection == null || selection.length() == 0 ? byId : byId + " AND (" + selection + ")";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (!isAudio(uri)) {
            return null;
        }
        String id = idOf(uri);
        Cursor c = helper.getReadableDatabase().query(TABLE, projection, id == null ? selection : withId(selection, id),
                selectionArgs, null, null, sortOrder);
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public String getType(Uri uri) {
        return isAudio(uri) ? (idOf(uri) == null ? "vnd.android.cursor.dir/audio" : "vnd.android.cursor.item/audio") : null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (!isAudio(uri) || idOf(uri) != null) {
            return null;
        }
        ContentValues v = new ContentValues(values);
        String path = v.getAsString("_data");
        File file = path == null ? null : new File(path);
        if (file != null) {
            if (!v.containsKey("_display_name")) {
                v.put("_display_name", file.getName());
            }
            if (!v.containsKey("_size")) {
                v.put("_size", file.length());
            }
            if (!v.containsKey("title")) {
                String name = file.getName();
                v.put("title", name.lastIndexOf('.') > 0 ? name.substring(0, name.lastIndexOf('.')) : name);
            }
            if (!v.containsKey("duration")) {
                v.put("duration", Math.max(0, MediaFiles.durationMs(file)));
            }
            if (!v.containsKey("date_modified")) {
                v.put("date_modified", file.lastModified() / 1000);
            }
        }
        if (!v.containsKey("artist")) {
            v.put("artist", UNKNOWN);
        }
        if (!v.containsKey("album")) {
            v.put("album", UNKNOWN);
        }
        if (!v.containsKey("date_added")) {
            v.put("date_added", System.currentTimeMillis() / 1000);
        }
        // title_key here is the title in lower case, while the platform fills it with a collation
        // key (MediaStore.Audio.keyFor), so sorting on it can differ.
        v.put("title_key", v.getAsString("title") == null ? null : v.getAsString("title").toLowerCase());
        long rowId = helper.getWritableDatabase().insert(TABLE, null, v);
        if (rowId < 0) {
            return null;
        }
        Uri item = ContentUris.withAppendedId(EXTERNAL, rowId);
        getContext().getContentResolver().notifyChange(uri, null);
        return item;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (!isAudio(uri)) {
            return 0;
        }
        String id = idOf(uri);
        int count = helper.getWritableDatabase().update(TABLE, values, id == null ? selection : withId(selection, id), selectionArgs);
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if (!isAudio(uri)) {
            return 0;
        }
        String id = idOf(uri);
        int count = helper.getWritableDatabase().delete(TABLE, id == null ? selection : withId(selection, id), selectionArgs);
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    /** MediaScannerConnection.scanFile / MediaStore.scanFile arrive here as "scan_file". */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle out = new Bundle();
        if ("scan_file".equals(method) && arg != null) {
            Uri uri = scanFile(new File(arg));
            out.putParcelable("android.intent.extra.STREAM", uri);
        }
        return out;
    }

    /** Scans every audio file under external storage; rows of files gone are removed. */
    void scanAll() {
        File root = Environment.getExternalStorageDirectory();
        scanDir(root);
        Cursor c = helper.getReadableDatabase().query(TABLE, new String[] { "_id", "_data" }, null, null, null, null, null);
        try {
            while (c.moveToNext()) {
                String path = c.getString(1);
                if (path != null && !new File(path).exists()) {
                    helper.getWritableDatabase().delete(TABLE, "_id=" + c.getLong(0), null);
                }
            }
        } finally {
            c.close();
        }
    }

    private void scanDir(File dir) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                scanDir(f);
            } else if (isAudioFile(f)) {
                scanFile(f);
            }
        }
    }

    private static boolean isAudioFile(File f) {
        String n = f.getName().toLowerCase();
        // Only names ending in .mp3 count as audio, while the platform scanner also picks up other
        // formats such as ogg, m4a or wav.
        return n.endsWith(".mp3");
    }

    /**
     * Adds or refreshes the row of one file from its tags (title from the file name when the tag
     * has none); a missing file loses its row. Returns the row URI, or null.
     */
    Uri scanFile(File file) {
        String path = file.getAbsolutePath();
        SQLiteDatabase db = helper.getWritableDatabase();
        if (!file.isFile()) {
            db.delete(TABLE, "_data=?", new String[] { path });
            return null;
        }
        if (!isAudioFile(file)) {
            return null;
        }
        ContentValues v = new ContentValues();
        v.put("_data", path);
        v.put("_display_name", file.getName());
        v.put("_size", file.length());
        v.put("mime_type", "audio/mpeg");
        v.put("date_modified", file.lastModified() / 1000);
        v.put("duration", Math.max(0, MediaFiles.durationMs(file)));
        String name = file.getName();
        String title = name.lastIndexOf('.') > 0 ? name.substring(0, name.lastIndexOf('.')) : name;
        String artist = UNKNOWN, album = UNKNOWN;
        try {
            AudioFile audio = AudioFileIO.read(file);
            Tag tag = audio.getTag();
            if (tag != null) {
                title = pick(tag.getFirst(FieldKey.TITLE), title);
                artist = pick(tag.getFirst(FieldKey.ARTIST), artist);
                album = pick(tag.getFirst(FieldKey.ALBUM), album);
            }
        } catch (Exception e) {
            // an unreadable tag keeps the file-name title
        }
        v.put("title", title);
        v.put("title_key", title.toLowerCase());
        // Scanned rows get no artist_id or album_id here, while the platform links each audio row
        // to its artist and album rows.
        v.put("artist", artist);
        v.put("album", album);
        v.put("is_music", 1);
        Cursor c = db.query(TABLE, new String[] { "_id" }, "_data=?", new String[] { path }, null, null, null);
        long id = -1;
        try {
            if (c.moveToFirst()) {
                id = c.getLong(0);
            }
        } finally {
            c.close();
        }
        if (id >= 0) {
            db.update(TABLE, v, "_id=" + id, null);
        } else {
            v.put("date_added", System.currentTimeMillis() / 1000);
            id = db.insert(TABLE, null, v);
        }
        Context context = getContext();
        if (context != null) {
            context.getContentResolver().notifyChange(EXTERNAL, null);
        }
        return ContentUris.withAppendedId(EXTERNAL, id);
    }

    private static String pick(String value, String otherwise) {
        return value == null || value.trim().length() == 0 ? otherwise : value.trim();
    }
}
