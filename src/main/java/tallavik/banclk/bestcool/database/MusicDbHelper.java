/*
 * Tracks songs in one newmusic table keyed by two ids, play_id and enjoy_id, with a favorite flag,
 * a click count and a latest column used for ordering. Queries and some writes leave their handle
 * in db and their cursor in c for closeDatabase to release. The update and delete methods close
 * the handle themselves right after writing. A favorite is a row with isfavorite 1, and
 * clearFavorite sets the flag back to 0.
 */
package tallavik.banclk.bestcool.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MusicDbHelper extends SQLiteOpenHelper {

	private SQLiteDatabase db = null;
	private Cursor c = null;

	public MusicDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	public Cursor queryFavorites() {
		db = this.getReadableDatabase();
		// The argument "1" is bound as text. The integer affinity of isfavorite lets it match rows
		// stored with 1.
		c = db.query("newmusic", null, "isfavorite=?", new String[] { "1" },
				null, null, null);
		return c;
	}

	/**
	 * Only c is updated, not db, so closeDatabase closes the cursor and whichever database handle an
	 * earlier call left.
	 */
	public Cursor queryByPlayId(int playId) {
		c = this.getReadableDatabase().query("newmusic", null, "play_id = ?",
				new String[] { String.valueOf(playId) }, null, null, null);
		return c;
	}

	public void insertMusic(ContentValues values) {
		db = this.getWritableDatabase();
		db.insert("newmusic", null, values);
	}

	public void updateByPlayId(ContentValues values, int playid) {
		db = this.getWritableDatabase();
		// The id is written into the where clause, so a playid of 7 gives "play_id=7". Every
		// matching row gets the values, and the handle is closed at once, so the next call opens
		// it again.
		db.update("newmusic", values, "play_id=" + playid, null);
		db.close();
	}
	public void deleteBySong(String song){
		db = this.getWritableDatabase();
		// Removes every row whose song matches exactly, then closes the handle.
		db.delete("newmusic", "song = ?", new String[]{song});
		db.close();
	}
	public Cursor queryPlayed(){
		db = this.getReadableDatabase();
		// Returns all rows ordered by latest descending. Since latest is a text column, rows sort
		// by string comparison, so the stored format decides which rows come first.
		c = db.query("newmusic", null, null,null, null, null, "latest DESC");
		return c;
	}
	/**
	 * Like queryByPlayId, this sets only c, matching rows on enjoy_id.
	 */
	public Cursor queryByEnjoyId(int enjoyid) {
		c = this.getReadableDatabase().query("newmusic", null, "enjoy_id = ?",
				new String[] { String.valueOf(enjoyid) }, null, null, null);
		return c;
	}

	public void updateByEnjoyId(ContentValues values, int enjoyid) {
		db = this.getWritableDatabase();
		db.update("newmusic", values, "enjoy_id=" + enjoyid, null);
		db.close();
	}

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
	public void clearFavorite(int enjoyid){
		db = this.getWritableDatabase();
		// Every row with this enjoy_id gets isfavorite 0. Unlike the update methods, this one
		// leaves the handle open for closeDatabase.
		db.execSQL("update newmusic set isfavorite=0 where enjoy_id = ?", new Object[]{String.valueOf(enjoyid)});
	}
	@Override
	public void onCreate(SQLiteDatabase db) {
		this.db = db;
		db.execSQL("create table newmusic("
								+ "id integer primary key autoincrement,"
								+ "play_id integer,"
								+ "enjoy_id integer,"
								+ "clicks integer," 
								+ "latest text,"
								+ "isfavorite integer," 
								+ "artist text,"
								+ "song text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
