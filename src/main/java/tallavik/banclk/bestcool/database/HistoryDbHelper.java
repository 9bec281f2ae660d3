/*
 * Stores three histories in separate tables that onCreate creates together: search keywords,
 * played tracks and downloaded tracks. Each query or insert fetches a handle into the shared db
 * field. Each query also keeps its cursor in c. Because these fields are overwritten on every
 * call, closeDatabase releases only the most recent handle and cursor.
 */
package tallavik.banclk.bestcool.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class HistoryDbHelper extends SQLiteOpenHelper {
	private SQLiteDatabase db = null;
	private Cursor c = null;

	public HistoryDbHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		// Logs the database name at error level each time a helper is constructed.
		Log.e("mydbname------->", name);
	}

	/**
	 * Returns every saved keyword row in no set order; the caller reads the cursor, and
	 * closeDatabase closes it.
	 */
	public Cursor querySearchHistory() {
		db = this.getReadableDatabase();
		c = db.query("search_history", null, null, null, null, null, null);
		return c;
	}

	public void insertSearchHistory(ContentValues values) {
		db = this.getWritableDatabase();
		db.insert("search_history", null, values);
	}

	public Cursor queryPlayHistory() {
		db = this.getReadableDatabase();
		c = db.query("play_history", null, null, null, null, null, null);
		return c;
	}

	public void insertPlayHistory(ContentValues values) {
		db = this.getWritableDatabase();
		db.insert("play_history", null, values);
	}

	public Cursor queryDownloadHistory(){
		db = this.getReadableDatabase();
		c = db.query("download_history", null, null,null, null, null, null);
		return c;
	}
	/**
	 * The handle is closed before the cursor. Both fields are reset to null, so a second call does
	 * nothing until another query or insert sets them again.
	 */
	public void closeDatabase() {
		if (db != null) {
			db.close();
			db = null;
		}
		if (c != null) {
			c.close();
			c = null;
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// All three tables use an autoincrement id. play_history and download_history have the
		// same title, artist and album columns, so rows can be built the same way for either.
		db.execSQL("create table search_history("
				+ "id integer primary key autoincrement,"
				+ "keywords text)");

		db.execSQL("create table play_history("
				+ "id integer primary key autoincrement," + "title text,"
				+ "artist text," + "album text)");

		db.execSQL("create table download_history("
				+ "id integer primary key autoincrement," + "title text,"
				+ "artist text," + "album text)");

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
