/*
 * Holds one queued download's row values in memory and decides from its control, status and retry
 * fields whether it may run at a given time. isRunnable and isPending apply the same checks,
 * except that only isRunnable also accepts status 190. Both call computeDelay to compare the next
 * retry time with the caller's clock.
 */
package tallavik.banclk.bestcool.download;

import android.content.Context;
import android.net.Uri;

public class DownloadInfo {
	public int downloadId;
	public String uri;
	public String hint;
	public String filePath;
	public String mimeType;
	public int control;
	public int status;
	public int retryCount;
	public int retryAfter;
	public int destination;
	public long lastModified;
	public int totalBytes;
	public int currentBytes;
	public String etag;
	public boolean scanned;
	public volatile boolean running;

	public DownloadInfo(int downloadId, String uri, String hint, String path,
			String type, int control, int status, int retryCount,
			int retryAfter, int destination, long lastModified, int totalBytes, int currentBytes,
			String etag, boolean scanned) {
		super();
		this.downloadId = downloadId;
		this.uri = uri;
		this.hint = hint;
		filePath = path;
		mimeType = type;
		this.control = control;
		this.status = status;
		this.retryCount = retryCount;
		this.retryAfter = retryAfter;
		this.destination = destination;
		this.lastModified = lastModified;
		this.totalBytes = totalBytes;
		this.currentBytes = currentBytes;
		this.etag = etag;
		this.scanned = scanned;
	}

	/**
	 * Returns an absolute time, not a delay. It is lastModified plus retryAfter when retryAfter is
	 * positive. Otherwise it is lastModified plus a random base of 30000 to 60000, doubled for
	 * each retry after the first. For example, retryCount 3 with a random draw of 500 gives 1500 *
	 * 30 * 4 = 180000 added to lastModified.
	 */
	public long computeDelay() {
		if (retryAfter > 0)
			return lastModified + retryAfter;
		return (1000 + NetworkUtils.random.nextInt(1001)) * 30
				* (1 << retryCount - 1) + lastModified;
	}

	public void onStart(Uri uri, Context context) {

	}

	/**
	 * Control 1 always blocks. Status 0, 191 or 190 runs at once. Status 193 runs on its first try
	 * (retryCount 0) or once computeDelay is earlier than now.
	 */
	public boolean isRunnable(long now) {
		if (control == 1)
			return false;
		if (status == 0)
			return true;
		if (status == 191)
			return true;
		if (status == 190)
			return true;
		if (status == 193) {
			if (retryCount == 0)
				return true;
			if (computeDelay() < now)
				return true;
		}
		return false;
	}

	public boolean isAllowed(boolean networkAvailable, boolean roaming) {
		return networkAvailable;
	}

	/**
	 * running is set while a DownloadThread runs for this download.
	 */
	public boolean isActive() {
		return running;
	}

	public boolean isCompleted() {
		return DownloadQueueContract.isCompletedStatus(status);
	}

	/**
	 * Identical to isRunnable except that status 190 is not treated as pending.
	 */
	public boolean isPending(long now) {
		if (control == 1)
			return false;
		if (status == 0)
			return true;
		if (status == 191)
			return true;
		if (status == 193) {
			if (retryCount == 0)
				return true;
			if (computeDelay() < now)
				return true;
		}
		return false;
	}

}
