/*
 * Passes every cursor from an asynchronous content-resolver query on to the adapter's
 * DownLoadManager through updateCursor, whatever the token or cookie.
 */
package tallavik.banclk.bestcool;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;

class CursorQueryHandler extends AsyncQueryHandler {
	final DownLoadCursorAdapter cursorAdapter;

	public CursorQueryHandler(DownLoadCursorAdapter adapter, ContentResolver cr) {
		super(cr);
		this.cursorAdapter = adapter;
	}

	@Override
	protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
		cursorAdapter.dlManager.updateCursor(cursor);
	}
}
