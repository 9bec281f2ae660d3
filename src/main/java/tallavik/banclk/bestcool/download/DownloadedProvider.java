/*
 * Serves one SQLite table, mdd, through the content-provider interface, matching either the whole
 * table or a single row by numeric id. Each operation opens the database through the helper made
 * in onCreate and builds its where clause from the caller's selection plus the id taken from the
 * URI. After a change it notifies observers of the URI it was given. insert, query, update and
 * delete catch their exceptions and return null or 0 instead of throwing.
 */
package tallavik.banclk.bestcool.download;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.util.Log;

import tallavik.banclk.bestcool.util.DatabaseSource;
import tallavik.banclk.bestcool.bean.AppConfig;

public class DownloadedProvider extends ContentProvider {
	
	/**
	 * The database file is placed under AppConfig's database path rather than the default
	 * databases folder.
	 */
	static final String DATABASE_NAME = AppConfig.getDbPath() + "mdd.db";
	private static final String AUTHORITY = AppConfig.getPackageName()+".mdd";
	private static final int MDD_LIST = 1;
	private static final int MDD_ID = 2;
	private static final String MIME_TYPE_DIR = "vnd.android.cursor.dir/vnd."+AUTHORITY;
	private static final String MIME_TYPE_ITEM = "vnd.android.cursor.item/vnd."+AUTHORITY;
	/**
	 * "mdd" matches the whole table and "mdd/#" matches one row. Because # only matches digits,
	 * the id segment always parses as a long in the MDD_ID branches.
	 */
	private static final UriMatcher URI_MATCHER;

	static
	{
		URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
		URI_MATCHER.addURI(AUTHORITY, "mdd", MDD_LIST);
		URI_MATCHER.addURI(AUTHORITY, "mdd/#", MDD_ID);
	}
	private DatabaseSource dbHelper = null;
	
	
	/**
	 * Logs and rethrows SQL errors, so whoever opens the database sees the failure.
	 */
	final void createTable(SQLiteDatabase db) {
		try {
			db.execSQL("CREATE TABLE mdd(_id INTEGER PRIMARY KEY AUTOINCREMENT,mimetype TEXT not null, _data TEXT not null, uri TEXT not null, lastmod BIGINT, artist TEXT, title TEXT, pic TEXT, lyric TEXT, album TEXT);");
			return;
		} catch (SQLException e) {
			Log.e("xqc_newmusic", "couldn't create table in downloads database");
			throw e;
		}
	}

	public DownloadedProvider() {
	}

	final void dropTable(SQLiteDatabase db) {
		try {
			db.execSQL("DROP TABLE IF EXISTS mdd");
			return;
		} catch (SQLException e) {
			Log.e("xqc_newmusic", "couldn't drop table in downloads database");
			throw e;
		}
	}

	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = 0;
		try {
			SQLiteDatabase db = dbHelper.openWritable();
			int match = URI_MATCHER.match(uri);
			String where;
			switch (match) {
			case MDD_LIST:
			case MDD_ID:
				// For a table URI the selection is wrapped in parentheses. For a row URI it gets a
				// trailing AND before the id clause. For example, "title=?" on mdd/5 becomes "(
				// title=? ) AND  ( _id = 5 ) ". With no selection and a table URI, the where
				// clause is empty and every row matches.
				if (selection != null) {
					if (match == MDD_LIST) {
						where = "( " + selection + " )";
					} else {
						where = "( " + selection + " ) AND ";
					}
				} else {
					where = "";
				}
				if (match == MDD_ID) {
					where += " ( _id = " + Long.parseLong(uri.getPathSegments().get(1)) + " ) ";
				}
				count = db.delete("mdd", where, selectionArgs);
				// Observers are notified even when no row was deleted.
				getContext().getContentResolver().notifyChange(uri, null);
				break;

			default:
				Log.d("xqc_newmusic", "deleting unknown/invalid URI: " + uri);
				throw new UnsupportedOperationException("Cannot delete URI: "
						+ uri);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			// The UnsupportedOperationException for an unknown URI is also caught here, so callers
			// get 0 instead of an exception.
			count = 0;
		}
		
		return count;
	}

	/**
	 * Unlike the data methods, getType lets its unknown-URI exception reach the caller.
	 */
	public String getType(Uri uri) {
		String result = "";
		switch (URI_MATCHER.match(uri)) {
		case MDD_LIST:
			result = MIME_TYPE_DIR;
			break;
		case MDD_ID:
			result = MIME_TYPE_ITEM;
			break;
		default:
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		return result;
	}

	public Uri insert(Uri uri, ContentValues initialValues) {
		Uri result = null;
		try {
			SQLiteDatabase db = dbHelper.openWritable();
			// Inserts are accepted only on the table URI; a row URI falls into the catch block and
			// yields null.
			if (URI_MATCHER.match(uri) != MDD_LIST) {
				Log.d("xqc_newmusic",	"calling insert on an unknown/invalid URI: " + uri);
				throw new IllegalArgumentException("Unknown/Invalid URI "
						+ uri);
			}
			long rowId = db.insert("mdd", null, initialValues);
			if (rowId != -1L) {
				// The row URI is built from DownloadedContract.CONTENT_URI, so both must name the
				// same authority and path.
				result = Uri.parse(DownloadedContract.CONTENT_URI  + "/" + rowId);
				getContext().getContentResolver().notifyChange(uri, null);
			} else {
				Log.d("xqc_newmusic",	"couldn't insert into CommentListCache database");
				result = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}

	public boolean onCreate() {
		try {
			// If building the helper throws, onCreate reports false and dbHelper stays null.
			dbHelper = new DownloadedDbHelper(this);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Cursor ret = null;
		try {
			SQLiteDatabase db = dbHelper.openReadable();
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			switch (URI_MATCHER.match(uri)) {
			case MDD_LIST:
				qb.setTables("mdd");
				break;

			case MDD_ID:
				qb.setTables("mdd");
				// The query builder ANDs this id clause with the caller's selection.
				qb.appendWhere("_id=");
				qb.appendWhere(uri.getPathSegments().get(1));
				break;

			default:
				Log.v("xqc_newmusic", "querying unknown URI: " + uri);
				throw new IllegalArgumentException("Unknown URI: " + uri);
			}

			ret = qb.query(db, projection, selection, selectionArgs, null, null,
					sortOrder);
			if (ret != null) {
				ret = new CursorWrapper(ret);
			}

			if (ret != null) {
				// Registering the notification URI lets this cursor see the notifyChange calls
				// made by insert, update and delete on the same URI.
				ret.setNotificationUri(getContext().getContentResolver(), uri);
			} else {
				Log.v("xqc_newmusic", "query failed in Downloaded database");
			}

		} catch (Exception e) {
			e.printStackTrace();
			ret = null;
		}
		return ret;
	}

	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {

		int count = 0;
		try {
			SQLiteDatabase db = dbHelper.openWritable();
			int match = URI_MATCHER.match(uri);
			String where;
			switch (match) {
			case MDD_LIST:
			case MDD_ID:
				if (selection != null) {
					if (match == MDD_LIST) {
						where = "( " + selection + " )";
					} else {
						where = "( " + selection + " ) AND ";
					}
				} 
				else {
					where = "";
				}
				if (match == MDD_ID) {
					where += " ( _id = " + Long.parseLong(uri.getPathSegments().get(1)) + " ) ";
				}
				// An update with no values changes nothing and counts 0, but observers are still
				// notified.
				if (values.size() > 0)
					count = db.update("mdd", values, where, selectionArgs);
				else
					count = 0;
				getContext().getContentResolver().notifyChange(uri, null);
				break;
			default:
				Log.d("xqc_newmusic", "updating unknown/invalid URI: " + uri);
				throw new UnsupportedOperationException("Cannot update URI: "
						+ uri);
			}
		} catch (Exception e) {


			e.printStackTrace();
			count = 0;

		}
		return count;
	}

}
