/*
 * Opens the queue provider's "vdq.db" at version 1 and leaves table creation to the provider. When
 * an upgrade involves any version other than 1, it drops and recreates the table, which discards
 * existing rows.
 */
package tallavik.banclk.bestcool.download;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

final class QueueDbHelper extends SQLiteOpenHelper  {
	final DownloadQueueProvider provider;

	public QueueDbHelper(DownloadQueueProvider provider) {
		super(provider.getContext(), "vdq.db", null, 1);
		this.provider = provider;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		provider.createTable(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldV, int newV) {
		if (oldV != 1 || newV != 1) {
			provider.dropTable(db);
			provider.createTable(db);
		}
	}
}
