/*
 * Binds rows of a download-queue cursor to list items showing title, artist, album, a status icon,
 * and either a percent-and-progress block or an error message. Column positions are looked up by
 * name once per cursor and cached in fields, so bindView depends on updateColumnIndexes having run
 * for the current cursor. The adapter shares its current cursor with DownLoadManager: changeCursor
 * records it there, and both background requeries and async query results go through that manager.
 * newView stores the child views in a ListItemViewHolder tag, and bindView reads that tag back.
 */
package tallavik.banclk.bestcool;

import android.content.AsyncQueryHandler;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import tallavik.banclk.bestcool.download.DownloadQueueContract;
import tallavik.banclk.bestcool.util.StorageUtils;

class DownLoadCursorAdapter extends SimpleCursorAdapter {

	/**
	 * These indexes come from getColumnIndex, so a column missing from the cursor leaves -1 in its
	 * field.
	 */
	private int titleIndex;
	public int statusIndex;
	private int currentBytesIndex;
	private int totalBytesIndex;
	private int artistIndex;
	private int albumIndex;
	public int controlIndex;
	private AsyncQueryHandler queryHandler;
	/**
	 * Source of the status icons, resources, current cursor and the download query. It can be
	 * replaced through setDownloadManager.
	 */
	DownLoadManager dlManager;

	DownLoadCursorAdapter(Context context, DownLoadManager manager, int layout,
			Cursor c, String[] from, int[] to) {
		super(context, layout, c, from, to);
		this.dlManager = manager;
		// Results of queries run through this handler go to dlManager.updateCursor, not to this
		// adapter directly.
		queryHandler = new CursorQueryHandler(this, context.getContentResolver());
		updateColumnIndexes(c);
	}

	/**
	 * Gives a whole-number percentage, truncated. For example, 1536 of 4096 bytes gives 153600 /
	 * 4096 = 37, shown as "37%". A total of zero or less returns an empty string, so there is no
	 * division by zero.
	 */
	private static String formatPercent(long totalBytes, long bytesSoFar) {
		if (totalBytes <= 0) {
			return "";
		}

		long overallPercent = (bytesSoFar * 100L) / totalBytes;
		return overallPercent + "%";
	}

	private void updateColumnIndexes(Cursor cursor) {
		// A null cursor leaves the previous indexes in place.
		if (cursor != null) {
			titleIndex = cursor.getColumnIndex("title");
			statusIndex = cursor.getColumnIndex("status");
			currentBytesIndex = cursor.getColumnIndex("current_bytes");
			totalBytesIndex = cursor.getColumnIndex("total_bytes");
			controlIndex = cursor.getColumnIndex("control");
			artistIndex = cursor.getColumnIndex("artist");
			albumIndex = cursor.getColumnIndex("album");
		}
	}

	public AsyncQueryHandler getQueryHandler() {
		return queryHandler;
	}

	public void setDownloadManager(DownLoadManager dm) {
		this.dlManager = dm;
	}

	@Override
	public void bindView(View v, Context c, Cursor cursor) {
		// newView always sets this tag, so every view reaching bindView carries a
		// ListItemViewHolder.
		ListItemViewHolder holder = (ListItemViewHolder) v.getTag();
		int status = cursor.getInt(statusIndex);
		// Only error, suspended and pending statuses set the icon. Any other status leaves the
		// bitmap the view already had.
		if (DownloadQueueContract.isErrorStatus(status)) {
			holder.iconView.setImageBitmap(dlManager.errorIcon);
		} else if (DownloadQueueContract.isSuspendedStatus(status)) {
			holder.iconView.setImageBitmap(dlManager.suspendedIcon);
		} else if (DownloadQueueContract.isPendingStatus(status)) {
			holder.iconView.setImageBitmap(dlManager.pendingIcon);
		}
		// Text columns pass through StorageUtils.reencode before they are shown.
		holder.titleView.setText(StorageUtils.reencode(cursor.getString(titleIndex)));
		holder.artistView.setText(StorageUtils.reencode(cursor.getString(artistIndex)));
		holder.albumView.setText(StorageUtils.reencode(cursor.getString(albumIndex)));
		// Error rows hide the progress block and show the status message in errorView.
		if (DownloadQueueContract.isErrorStatus(status)) {
			holder.downloadingBlock.setVisibility(View.GONE);
			holder.errorView.setVisibility(View.VISIBLE);
			holder.errorView.setText(DownloadQueueContract.getErrorMessage(
					dlManager.getResources(), status));
		} else {
			holder.downloadingBlock.setVisibility(View.VISIBLE);
			holder.errorView.setVisibility(View.GONE);
			int currentBytes = cursor.getInt(currentBytesIndex);
			int totalBytes = cursor.getInt(totalBytesIndex);
			holder.percentView.setText(formatPercent(totalBytes, currentBytes));
			// A control value of 0 shows progressBar, and any other value shows pausedProgressBar.
			// Only one is ever visible.
			if (cursor.getInt(controlIndex) == 0) {
				holder.progressBar.setVisibility(View.VISIBLE);
				holder.pausedProgressBar.setVisibility(View.GONE);
				// With a known total, the bar is determinate and measured in bytes, for example
				// max 4096 and progress 1536. A total of 0 or less zeroes the progress and makes
				// the bar indeterminate.
				if (totalBytes > 0) {
					holder.progressBar.setIndeterminate(false);
					holder.progressBar.setMax(totalBytes);
					holder.progressBar.setProgress(currentBytes);
				} else {
					holder.progressBar.setProgress(0);
					holder.progressBar.setIndeterminate(true);
				}
			} else {
				// The paused bar follows the same rule for known and unknown totals.
				holder.pausedProgressBar.setVisibility(View.VISIBLE);
				holder.progressBar.setVisibility(View.GONE);
				if (totalBytes > 0) {
					holder.pausedProgressBar.setIndeterminate(false);
					holder.pausedProgressBar.setMax(totalBytes);
					holder.pausedProgressBar.setProgress(currentBytes);
				} else {
					holder.pausedProgressBar.setProgress(0);
					holder.pausedProgressBar.setIndeterminate(true);
				}
			}

		}
	}

	@Override
	public void changeCursor(Cursor cursor) {
		// Passing the current cursor again does nothing, so the indexes and the base adapter are
		// refreshed only for a different cursor. dlManager.currentCursor is updated first, so the
		// manager and the adapter agree on which cursor is live.
		if (cursor != dlManager.currentCursor) {
			dlManager.currentCursor = cursor;
			// Indexes are refreshed before the base class switches cursors, so rows bound from the
			// new cursor use its column positions.
			updateColumnIndexes(cursor);
			super.changeCursor(cursor);
		}
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// super.newView inflates the layout given to the constructor. Finding the child views once
		// here keeps findViewById calls out of bindView.
		View v = super.newView(context, cursor, parent);
		ListItemViewHolder holder = new ListItemViewHolder();
		holder.titleView = (TextView) v.findViewById(R.id.Title);
		holder.iconView = (ImageView) v.findViewById(R.id.Icon);
		holder.progressBar = (ProgressBar) v.findViewById(R.id.ProgressBar);
		holder.pausedProgressBar = (ProgressBar) v
				.findViewById(R.id.ProgressBar2);
		holder.downloadingBlock = v.findViewById(R.id.DownloadingBlock);
		holder.errorView = (TextView) v.findViewById(R.id.ErrorMsg);
		holder.percentView = (TextView) v.findViewById(R.id.Percent);
		holder.artistView = (TextView) v.findViewById(R.id.Artist);
		holder.albumView = (TextView) v.findViewById(R.id.Album);
		v.setTag(holder);
		return v;
	}

	@Override
	public Cursor runQueryOnBackgroundThread(CharSequence query) {
		// Filtering ignores the query text and always reruns the manager's full download query.
		return dlManager.queryDownloads(null);
	}

}
