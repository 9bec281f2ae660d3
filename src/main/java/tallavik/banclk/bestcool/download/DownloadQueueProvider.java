/*
 * Serves the download queue as a ContentProvider over one SQLite table, mdq, with one row per
 * download holding its source uri, file path, status, retry count, byte counts and song metadata.
 * A UriMatcher sorts each URI into either the whole table (mdq) or a single row (mdq/<number>).
 * delete, update and query add an _id filter for the single-row form. Writes notify observers of
 * the URI they were given. insert, and any update that carries a control value, also start
 * DownloadService. Exceptions inside delete, insert, query and update are caught and become 0 or
 * null, while getType throws for an unknown URI.
 */
package tallavik.banclk.bestcool.download;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.util.Log;

import tallavik.banclk.bestcool.bean.AppConfig;

public class DownloadQueueProvider extends ContentProvider {

    /**
     * Stays null until onCreate succeeds; if the QueueDbHelper constructor throws, later calls
     * fail on it and their catch blocks return 0 or null.
     */
    private SQLiteOpenHelper dbHelper;

    public DownloadQueueProvider() {
        this.dbHelper = null;
    }

    final void createTable(SQLiteDatabase db) {
        try {
            // DownloadService reads every column here except title, album, artist and lyric, which
            // DownloadReceiver copies; scaned is read back as an int and compared with 1. The
            // SQLException is logged and rethrown so the caller sees that creation failed.
            db.execSQL("CREATE TABLE mdq(_id INTEGER PRIMARY KEY AUTOINCREMENT,uri TEXT, method INTEGER, hint TEXT, _data TEXT, mimetype TEXT, visibility INTEGER, control INTEGER, status INTEGER, numfailed INTEGER, lastmod BIGINT, total_bytes INTEGER, current_bytes INTEGER, etag TEXT, title TEXT, album TEXT, artist TEXT, lyric TEXT, scaned BOOLEAN);");
        } catch (SQLException e) {
            Log.e("xqc_newmusic", "couldn't create table in downloads database");
            throw e;
        }
    }

    final void dropTable(SQLiteDatabase db) {
        try {
            db.execSQL("DROP TABLE IF EXISTS mdq");
        } catch (SQLException e) {
            Log.e("xqc_newmusic", "couldn't drop table in downloads database");
            throw e;
        }
    }

    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        int count = 0;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            int match = URI_MATCHER.match(uri);
            switch (match) {
                case DOWNLOADS:
                case DOWNLOADS_ID:
                    // Builds the filter: for mdq/7 with where "status=200" the result is "(
                    // status=200 ) AND  ( _id = 7 ) "; for mdq with no where it stays "", and
                    // SQLiteDatabase.delete then removes every row.
                    String myWhere = "";
                    if (where != null) {
                        if (match == DOWNLOADS) myWhere = "( " + where + " )";
                        else myWhere = "( " + where + " ) AND ";
                    }

                    if (match == DOWNLOADS_ID) {
                        // The # pattern admits only digits, so only a digit string goes into the
                        // SQL; a value too large for a long makes parseLong throw, and the catch
                        // below returns 0.
                        long rowId = Long.parseLong(uri.getPathSegments().get(1));
                        myWhere += " ( _id = " + rowId + " ) ";
                    }
                    count = db.delete("mdq", myWhere, whereArgs);
                    // Observers are notified even when no row matched.
                    getContext().getContentResolver().notifyChange(uri, null);
                    break;
                default:
                    Log.d("xqc_newmusic", "deleting unknown/invalid URI: " + uri);
                    throw new UnsupportedOperationException("Cannot delete URI: " + uri);
            }
        } catch (Exception ex) {
            // This also swallows the UnsupportedOperationException thrown for an unknown URI, so
            // callers cannot tell it apart from a filter that matched nothing.
            count = 0;
        }
        return count;

    }

    @Override
    public String getType(Uri uri) {
        // Unlike the other operations, getType lets an unknown URI surface as an
        // IllegalArgumentException.
        switch (URI_MATCHER.match(uri)) {
            case DOWNLOADS:
                return MIME_TYPE_DIR;
            case DOWNLOADS_ID:
                return MIME_TYPE_ITEM;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri result = null;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (URI_MATCHER.match(uri) != DOWNLOADS) {
                Log.d("xqc_newmusic", "calling insert on an unknown/invalid URI: " + uri);
                throw new IllegalArgumentException("Unknown/Invalid URI " + uri);
            }

            Context context = getContext();
            // The service is started before the insert and again after a successful one; each
            // start request reaches DownloadService.onStart, which reloads the download limit and
            // calls startWorker.
            context.startService(new Intent(context, DownloadService.class));

            long rowID = db.insert("mdq", null, values);
            if (rowID != -1) {
                context.startService(new Intent(context, DownloadService.class));
                // The returned item URI is built from DownloadQueueContract.CONTENT_URI, not from the
                // uri argument. When db.insert returns -1, the result is null.
                result = Uri.parse(DownloadQueueContract.CONTENT_URI + "/" + rowID);
                // The notification goes to the URI the caller passed rather than the new row's
                // URI; DownloadService observes the table URI with descendants, so it receives
                // either.
                context.getContentResolver().notifyChange(uri, null);
            } else {
                Log.d("xqc_newmusic", "couldn't insert into CommentListCache database");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            result = null;
        }
        return result;
    }

    @Override
    public boolean onCreate() {
        try {
            // onCreate returns false when the helper cannot be built.
            this.dbHelper = new QueueDbHelper(this);
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor ret = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            switch (URI_MATCHER.match(uri)) {
                case DOWNLOADS:
                    qb.setTables("mdq");
                    break;
                case DOWNLOADS_ID:
                    qb.setTables("mdq");
                    // The raw path segment is appended; the # pattern has already limited it to
                    // digits, and the builder ANDs this clause with any selection.
                    qb.appendWhere("_id=");
                    qb.appendWhere(uri.getPathSegments().get(1));
                    break;
                default:
                    Log.v("xqc_newmusic", "querying unknown URI: " + uri);
                    throw new IllegalArgumentException("Unknown URI: " + uri);
            }

            ret = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
            if (ret != null) {
                // The notification URI is set so cursors returned here are told to re-query when
                // delete, insert or update calls notifyChange on the same URI.
                ret = new CursorWrapper(ret);
            }
            if (ret != null) {
                ret.setNotificationUri(getContext().getContentResolver(), uri);
                Log.v("xqc_newmusic", "created cursor " + ret);
            } else {
                Log.v("xqc_newmusic", "query failed in downloads database");
            }
        } catch (Exception ex) {
            // Query failures of any kind, including an unknown URI, reach the caller as a null
            // cursor.
            ret = null;
        }
        return ret;
    }

    @Override
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
        int count = 0;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // Only the presence of an integer control value matters: any update that sets control
            // starts the service, even if the stored value does not change.
            boolean isControlChanged = values.getAsInteger("control") != null;
            int match = URI_MATCHER.match(uri);
            switch (match) {
                case DOWNLOADS:
                case DOWNLOADS_ID:
                    String myWhere = "";
                    if (where != null) {
                        if (match == DOWNLOADS) myWhere = "( " + where + " )";
                        else myWhere = "( " + where + " ) AND ";
                    }

                    if (match == DOWNLOADS_ID) {
                        long rowId = Long.parseLong(uri.getPathSegments().get(1));
                        myWhere += " ( _id = " + rowId + " ) ";
                    }

                    // Empty values skip db.update, which would otherwise reject them; observers
                    // are still notified below.
                    if (values.size() > 0) {
                        count = db.update("mdq", values, myWhere, whereArgs);
                    } else count = 0;
                    getContext().getContentResolver().notifyChange(uri, null);
                    if (isControlChanged) {
                        Context context = getContext();
                        context.startService(new Intent(context, DownloadService.class));
                    }
                    break;
                default:
                    Log.d("xqc_newmusic", "updating unknown/invalid URI: " + uri);
                    throw new UnsupportedOperationException("Cannot update URI: " + uri);
            }
        } catch (Exception ex) {
            count = 0;
        }
        return count;
    }

    private static final UriMatcher URI_MATCHER;
    /**
     * The authority is the app package name plus ".mdq", and both MIME types are built from it.
     */
    private static final String AUTHORITY = AppConfig.getPackageName() + ".mdq";
    private static final String MIME_TYPE_DIR = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd." + AUTHORITY;
    private static final String MIME_TYPE_ITEM = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd." + AUTHORITY;
    private static final int DOWNLOADS = 1;
    private static final int DOWNLOADS_ID = DOWNLOADS + 1;

    static {
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        // "#" matches one numeric path segment, so mdq/12 maps to DOWNLOADS_ID and mdq/abc matches
        // nothing.
        URI_MATCHER.addURI(AUTHORITY, "mdq", DOWNLOADS);
        URI_MATCHER.addURI(AUTHORITY, "mdq/#", DOWNLOADS_ID);
    }
}
