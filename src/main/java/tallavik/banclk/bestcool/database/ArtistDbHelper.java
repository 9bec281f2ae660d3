/*
 * Keeps artist names in a single newartist table, which onCreate builds on first open. The query,
 * insert and delete methods each fetch a handle from the helper into the db field.
 */
package tallavik.banclk.bestcool.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ArtistDbHelper extends SQLiteOpenHelper {

	private SQLiteDatabase db=null;
	private Cursor c=null;
	public ArtistDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}
	/**
	 * Returns every row and column in no set order; the caller owns the cursor, which is also kept
	 * in c.
	 */
	public Cursor queryArtists(){
		db = this.getReadableDatabase();
		c = db.query("newartist", null,null, null, null, null, null);
		return c;
	}
	public void insertArtist(ContentValues values){
		db = this.getWritableDatabase();
		db.insert("newartist", null, values);
	}
	/**
	 * The name is bound as an argument, and every row that matches exactly is removed, duplicates
	 * included.
	 */
	public void deleteArtist(String artistname){
		db = this.getWritableDatabase();
		db.delete("newartist","artistname = ?",new String[]{artistname});
	}
	@Override
	public void onCreate(SQLiteDatabase db) {
		this.db = db;
		db.execSQL("create table newartist("
				+ "id integer primary key autoincrement,"
				+ "artistname text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			
	}

}
