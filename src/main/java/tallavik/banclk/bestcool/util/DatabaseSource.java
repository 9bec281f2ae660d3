package tallavik.banclk.bestcool.util;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;

import java.io.File;

/**
 * Opens a database at an absolute path, with no Context, and creates or upgrades it to the given
 * version on first open. The opened database is kept for later calls.
 */
public abstract class DatabaseSource {
	private final String path;
	private final CursorFactory factory;
	private final int version;
	private SQLiteDatabase database = null;

	public DatabaseSource(String path, CursorFactory factory, int version) {
		this.path = path;
		this.factory = factory;
		this.version = version;
	}

	public abstract void onCreate(SQLiteDatabase db);

	public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

	public synchronized SQLiteDatabase openWritable() {
		if (database != null && database.isOpen())
			return database;
		File parent = new File(path).getParentFile();
		if (parent != null)
			parent.mkdirs();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(path, factory);
		int current = db.getVersion();
		if (current != version) {
			db.beginTransaction();
			try {
				if (current == 0)
					onCreate(db);
				else
					onUpgrade(db, current, version);
				db.setVersion(version);
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
		database = db;
		return db;
	}

	// The same database as openWritable.
	public synchronized SQLiteDatabase openReadable() {
		return openWritable();
	}
}
