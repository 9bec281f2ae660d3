/*
 * Lists download-queue rows whose status lies outside 200–299 and lets the user pause, resume or
 * restart an entry. queryDownloads starts the query asynchronously through the adapter's query
 * handler, and the result comes back through updateCursor. Tapping a row picks one of three action
 * dialogs from its status and control columns. The adapter outlives configuration changes through
 * onRetainNonConfigurationInstance, and configChanging tells onDestroy whether the cursor may be
 * closed. A media-unmount receiver is registered in onCreate and unregistered in onDestroy.
 */
package tallavik.banclk.bestcool;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.AsyncQueryHandler;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import tallavik.banclk.bestcool.download.DownloadQueueContract;
import tallavik.banclk.bestcool.download.DownloadService;

public class DownLoadManager extends ListActivity {
	Bitmap pendingIcon = null;
	Bitmap suspendedIcon = null;
	Bitmap errorIcon = null;
	private boolean configChanging = false;
	DownLoadCursorAdapter adapter = null;
	Cursor cursor = null;
	// The cursor the adapter currently shows, set by DownLoadCursorAdapter.changeCursor
	Cursor currentCursor = null;
	long selectedId = -1;
	private BroadcastReceiver mediaReceiver = new MediaUnmountReceiver(this);
	Handler handler = new DownLoadHandler(this);

	// With a query handler the query runs asynchronously and null is returned
	Cursor queryDownloads(AsyncQueryHandler handler) {
		String[] projection = { "_id", "title", "album", "artist", "status",
				"current_bytes", "total_bytes", "control" };
		Cursor cursor = null;
		if (handler != null)
			handler.startQuery(0, null, DownloadQueueContract.CONTENT_URI,
					projection, "(status<200) OR (status>=300)", null,
					"status ASC,lastmod DESC");
		else
			try {
				ContentResolver resolver = getContentResolver();

				if (resolver != null) {
					cursor = resolver.query(DownloadQueueContract.CONTENT_URI,
							projection, "(status<200) OR (status>=300)", null,
							"status ASC,lastmod DESC");
				}
			} catch (UnsupportedOperationException ex) {
			}
		return cursor;

	}

	/**
	 * While the field cursor is null, which it stays after a fresh onCreate, every call posts
	 * message 0 to handler one second later. onPause removes that message.
	 */
	protected void updateCursor(Cursor cursor) {
		if (adapter != null) {
			adapter.changeCursor(cursor);
			if (this.cursor == null)
				handler.sendEmptyMessageDelayed(0, 1000);
		}
	}

	// Re-runs the query in the background; its result comes back through updateCursor.
	void refreshList(int count) {
		queryDownloads(adapter.getQueryHandler());
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.download_manager);

		// Platform presence drawables serve as status icons: busy for errors, online for pending
		// and away for suspended entries.
		errorIcon = BitmapFactory.decodeResource(getResources(),
				android.R.drawable.presence_busy);
		pendingIcon = BitmapFactory.decodeResource(getResources(),
				android.R.drawable.presence_online);
		suspendedIcon = BitmapFactory.decodeResource(getResources(),
				android.R.drawable.presence_away);

		IntentFilter mediaFilter = new IntentFilter();
		mediaFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		// Media intents carry file: data URIs, and a filter without this scheme would not match
		// them.
		mediaFilter.addDataScheme("file");
		registerReceiver(mediaReceiver, mediaFilter);

		// A non-null value is the adapter returned by onRetainNonConfigurationInstance before a
		// configuration change. Null means a first start, so the download service is started and a
		// new adapter and query are set up.
		adapter = (DownLoadCursorAdapter) getLastNonConfigurationInstance();

		if (adapter == null) {
			startService(new Intent(this, DownloadService.class));
			// The field cursor is still null here, and the empty from/to arrays mean the adapter
			// binds no columns automatically.
			adapter = new DownLoadCursorAdapter(getApplication(), this,
					R.layout.download_manager_item, cursor, new String[] {},
					new int[] {});
			setListAdapter(adapter);
			queryDownloads(adapter.getQueryHandler());
		} else {
			// The retained adapter still points at the destroyed activity, so it is rebound before
			// it is reused.
			adapter.setDownloadManager(this);
			setListAdapter(adapter);

			cursor = adapter.getCursor();
			if (cursor != null)
				updateCursor(cursor);
			else
				queryDownloads(adapter.getQueryHandler());
		}

	}

	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		// Ids match the showDialog calls in onListItemClick. Any other id yields null.
		switch (id) {
		case 1:
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.ACTION)
					.setItems(R.array.DOWNLOAD_PAUSE,
							new PauseDialogListener(this)).create();
			break;
		case 2:
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.ACTION)
					.setItems(R.array.DOWNLOAD_RESUME,
							new ResumeDialogListener(this)).create();
			break;
		case 3:
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.ACTION)
					.setItems(R.array.DOWNLOAD_RESTART,
							new RestartDialogListener(this)).create();
			break;
		}
		return dialog;

	}

	public void onDestroy() {
		unregisterReceiver(mediaReceiver);
		// On a configuration change the retained adapter keeps using this cursor in the next
		// instance, so it is closed only on a real exit.
		if (!configChanging) {
			Cursor cursor = adapter.getCursor();
			if (cursor != null)
				cursor.close();
		}

		setListAdapter(null);
		adapter = null;

		super.onDestroy();
	}

	protected void onListItemClick(ListView l, View v, int position, long id) {
		Cursor c = (Cursor) adapter.getItem(position);
		if (c == null)
			return;
		else {
			// The row id is stored in selectedId before the dialog opens, and the listeners
			// receive this activity.
			selectedId = c.getLong(c.getColumnIndex("_id"));
			int status = c.getInt(adapter.statusIndex);
			if (DownloadQueueContract.isPendingStatus(status)) {
				showDialog(1);
			} else if (DownloadQueueContract.isSuspendedStatus(status)) {

				// A suspended row with control 1 offers resume (dialog 2), and any other control
				// value offers pause. Statuses that are not pending, suspended or error open no
				// dialog.
				if (1 == c.getInt(adapter.controlIndex)) {
					showDialog(2);
				} else {
					showDialog(1);
				}
			} else if (DownloadQueueContract.isErrorStatus(status)) {
				showDialog(3);
			}
		}
	}

	public void onPause() {
		// Passing null removes every pending message and callback, including the delayed message
		// from updateCursor.
		handler.removeCallbacksAndMessages(null);
		super.onPause();
	}

	public Object onRetainNonConfigurationInstance() {
		// The flag must be set before onDestroy runs so that the cursor stays open for the
		// retained adapter.
		configChanging = true;
		return adapter;
	}

}
