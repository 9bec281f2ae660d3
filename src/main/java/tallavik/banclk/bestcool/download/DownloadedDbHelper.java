/*
 * Opens the database named by DownloadedProvider at version 1 and leaves building and removing its
 * table to the provider's createTable and dropTable.
 */
package tallavik.banclk.bestcool.download;

import android.database.sqlite.SQLiteDatabase;

import tallavik.banclk.bestcool.util.DatabaseSource;

final class DownloadedDbHelper extends DatabaseSource {
	final DownloadedProvider provider;
	
	public DownloadedDbHelper(DownloadedProvider provider) {
		super(DownloadedProvider.DATABASE_NAME, null, 1);
		this.provider = provider;
	}
	@Override
	public void onCreate(SQLiteDatabase db) {
		provider.createTable(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version pair other than 1 to 1 drops the table and rebuilds it empty, so the stored
		// rows are lost.
		if (oldVersion != 1 || newVersion != 1) {
			provider.dropTable(db);
			provider.createTable(db);
		}
	}
}
