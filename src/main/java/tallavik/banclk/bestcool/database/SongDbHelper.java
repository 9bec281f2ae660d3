/*
 * Supplies starting lists from two tables, default_song and play_history, each holding only an id
 * and a title. onCreate creates both tables and seeds each with ten fixed strings, so a new
 * database starts with ten rows in each. The query methods return whole tables, and closeDatabase
 * releases the last handle and cursor they stored.
 */
package tallavik.banclk.bestcool.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SongDbHelper extends SQLiteOpenHelper {

	private SQLiteDatabase db=null;
	private Cursor c =null;
	public SongDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}
	public Cursor querySongs(){
		db = this.getReadableDatabase();
		c = db.query("default_song", null, null,null, null, null, null);
		return c;
	}
	/**
	 * This helper's play_history table has only id and title, and starts with the ten names seeded
	 * in onCreate.
	 */
	public Cursor queryPlayHistory(){
		db = this.getReadableDatabase();
		c = db.query("play_history", null, null,null, null, null, null);
		return c;
	}
	/**
	 * The handle is closed before the cursor, and both fields are reset to null, so calling again
	 * is harmless.
	 */
	public void closeDatabase(){
		if(db!=null){
			db.close();
			db = null;
		}
		if(c!=null){
			c.close();
			c = null;
		}
	}
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table default_song("
				+ "id integer primary key autoincrement,"
				+ "title text)");
		
		db.execSQL("create table play_history("
				+ "id integer primary key autoincrement,"
				+ "title text)");
		
		String[] defaultsongs = {"i still believe","survival","lights","whistle","come together",
				"abide with me","burn it down","dance again","all around the world","call me maybe"};
		
		String[] playhistories= {"Adele","Lady GaGa","michael jackson","avril lavigne","groove coverage",
				"linkin park","justin bieber","westlife","backstreet boys","taylor swift"
				};
		// Each string becomes its own row in array order, so on a fresh table the autoincrement
		// ids run 1 to 10 in that order.
		for(int i=0;i<defaultsongs.length;i++)
		{
			ContentValues values = new ContentValues();
			values.put("title", defaultsongs[i]);
			db.insert("default_song", null, values);
		}
		for(int i=0;i<playhistories.length;i++)
		{
			ContentValues values = new ContentValues();
			values.put("title", playhistories[i]);
			db.insert("play_history", null, values);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			
	}

}
