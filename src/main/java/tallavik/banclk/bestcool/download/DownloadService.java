/*
 * Runs the download queue by mirroring rows of DownloadQueueProvider into an in-memory list of
 * DownloadInfo and starting a DownloadThread for each download that may run. onCreate registers a
 * content observer on the queue URI, connects a MediaScanner, builds the notifier, deletes cache
 * files that no queue row points to, and starts the UpdateThread. addDownload and updateDownload
 * take a cursor positioned on a queue row and an index into downloads; depending on network, job
 * limit and timing they start a thread, persist a new status, or leave the entry unchanged. Status
 * writes go back through the provider, so they also reach this service's own observer. Each start
 * request re-reads the maximum download count from preferences.
 */
package tallavik.banclk.bestcool.download;

import android.app.Service;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.CharArrayBuffer;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import tallavik.banclk.bestcool.R;
import tallavik.banclk.bestcool.bean.AppConfig;

/**
 * Started service that keeps one DownloadInfo per queue row in downloads and runs a single
 * UpdateThread. The running flag on a DownloadInfo is set when a DownloadThread is started for it.
 */
public class DownloadService extends Service {
    /**
     * Its notificationManager is used to cancel a download's notification by downloadId.
     */
    DownloadNotifier notifier;
    /**
     * Raw list of DownloadInfo; callers pass positions in it, and addDownload inserts at the index
     * it is given, so the caller decides the order.
     */
    ArrayList downloads;
    /**
     * Created by startWorker only while it is null.
     */
    UpdateThread workerThread;
    /**
     * Returns -1 for a status DownloadQueueContract treats as completed and 0 when the download may
     * run now. Otherwise it returns the time left until computeDelay(), e.g. a when of now + 5000
     * gives 5000. Only status 193 with at least one retry can wait.
     */
    final long getRetryDelay(int arrayPos, long now) {
        DownloadInfo download = (DownloadInfo) downloads.get(arrayPos);
        if (DownloadQueueContract.isCompletedStatus(download.status)) return -1;
        if (download.status == 193) {
            if (download.retryCount == 0) return 0;
            long when = download.computeDelay();
            if (when <= now) return 0;
            return when - now;
        } else return 0;
    }

    /**
     * Reassigned on every onStart.
     */
    SharedPreferences prefs;

    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    private DownloadObserver observer;

    /**
     * Scratch buffer that getStringColumn reuses across calls to read a column without allocating
     * a String.
     */
    CharArrayBuffer readBuffer;

    /**
     * Holds a copy of the old value's chars so getStringColumn can compare them with readBuffer.
     */
    CharArrayBuffer cachedBuffer;

    /**
     * Set true on every startWorker call.
     */
    boolean started;

    /**
     * Returns the same oldVal instance when the column still holds that text, which saves
     * allocating a String. It compares lengths first, then chars from the end. For example, old
     * "abc" against cursor "abd" has equal lengths, differs at index 2, and returns a new "abd". A
     * null oldVal falls back to a plain getString.
     */
    private String getStringColumn(String oldVal, Cursor cursor, String columnName) {
        String newVal;
        int index = cursor.getColumnIndexOrThrow(columnName);
        if (oldVal == null) newVal = cursor.getString(index);
        else {
            if (readBuffer == null) readBuffer = new CharArrayBuffer(128);
            cursor.copyStringToBuffer(index, readBuffer);
            int sizeCopied = readBuffer.sizeCopied;
            if (sizeCopied != oldVal.length()) newVal = cursor.getString(index);
            else {
                if (cachedBuffer == null || cachedBuffer.sizeCopied < sizeCopied)
                    cachedBuffer = new CharArrayBuffer(sizeCopied);
                char[] oldChars = cachedBuffer.data;
                char[] newChars = readBuffer.data;
                oldVal.getChars(0, sizeCopied, oldChars, 0);
                for (int i = sizeCopied - 1; i >= 0; --i) {
                    if (oldChars[i] != newChars[i]) return new String(newChars, 0, sizeCopied);
                }
                newVal = oldVal;
            }
        }
        return newVal;
    }

    /**
     * Called from onCreate and from each onStart; once workerThread exists, later calls only set
     * started, and any exception is swallowed.
     */
    final void startWorker() {
        synchronized (this) {
            try {
                started = true;
                if (workerThread == null) {
                    workerThread = new UpdateThread(this);
                    workerThread.start();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Status 190 becomes 490 in memory only, with no provider write. Removing the entry shifts
     * every later index down by one.
     */
    final void removeDownload(int index) {
        DownloadInfo download = (DownloadInfo) downloads.get(index);
        if (download.status == 190)
            download.status = 490;
        notifier.notificationManager.cancel(download.downloadId);
        downloads.remove(index);
    }

    final boolean addDownload(Cursor cursor, int index, boolean networkAvailable, boolean roaming, long now, boolean underJobLimit) {
        int myStatusIndex = cursor.getColumnIndexOrThrow("status");
        int retryCountIndex = cursor.getColumnIndexOrThrow("numfailed");
        // method packs two values: the low 28 bits (268435455 is 0x0FFFFFFF) are retryAfter and
        // the bits above are destination, so 0x30000005 gives retryAfter 5 and destination 3.
        int retryAfterAndDestination = cursor.getInt(cursor.getColumnIndexOrThrow("method"));
        DownloadInfo download = new DownloadInfo(cursor.getInt(cursor.getColumnIndexOrThrow("_id")), cursor.getString(cursor.getColumnIndexOrThrow("uri")), cursor.getString(cursor.getColumnIndexOrThrow("hint")), cursor.getString(cursor.getColumnIndexOrThrow("_data")), cursor.getString(cursor.getColumnIndexOrThrow("mimetype")), cursor.getInt(cursor.getColumnIndexOrThrow("control")), cursor.getInt(myStatusIndex), cursor.getInt(retryCountIndex), retryAfterAndDestination & 268435455, retryAfterAndDestination >> 28, cursor.getLong(cursor.getColumnIndexOrThrow("lastmod")), cursor.getInt(cursor.getColumnIndexOrThrow("total_bytes")), cursor.getInt(cursor.getColumnIndexOrThrow("current_bytes")), cursor.getString(cursor.getColumnIndexOrThrow("etag")), cursor.getInt(cursor.getColumnIndexOrThrow("scaned")) == 1);
        downloads.add(index, download);
        // For a new row with a MIME type, the service checks that some activity can VIEW a file of
        // that type; if none can, status 406 is persisted, onStart is called on the download, and
        // false is returned without starting a thread.
        if (download.status == 0 &&
                download.mimeType != null) {
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setDataAndType(Uri.fromParts("file", "", null), download.mimeType);
            if (getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) == null) {
                Log.d("xqc_newmusic", "no application to handle MIME type " + download.mimeType);
                download.status = 406;
                Uri contentUri = ContentUris.withAppendedId(DownloadQueueContract.CONTENT_URI,
                        download.downloadId);
                ContentValues values = new ContentValues();
                values.put("status", 406);
                getContentResolver().update(contentUri, values, null, null);
                download.onStart(contentUri, this);
                return false;
            }
        }
        // If the download is allowed and under the limit but not runnable yet, nothing changes and
        // false is returned.
        if ((download.isAllowed(networkAvailable, roaming)) && underJobLimit) {
            if (download.isRunnable(now)) {
                // running is set below when a DownloadThread starts. Finding it already set means a
                // thread has been started for this download.
                if (download.running) {
                    throw new IllegalStateException("Multiple threads on " +
                            "same download on insert");
                }
                // Status is written only when it is not already 190, which avoids a needless
                // provider update and notification.
                if (download.status != 190) {
                    download.status = 190;
                    ContentValues values = new ContentValues();
                    values.put("status", download.status);
                    Uri uri = ContentUris.withAppendedId(DownloadQueueContract.CONTENT_URI, download.downloadId);
                    getContentResolver().update(uri, values, null, null);
                }
                DownloadThread dt = new DownloadThread(this, download);
                // running is set before start so any later addDownload or updateDownload on this
                // entry sees it.
                download.running = true;
                dt.start();
                return true;
            }
        } else {
            // When the download is not allowed on the current connection or underJobLimit is false,
            // status 0, 191 or 190 is set to 193 and persisted. true is returned in this case too.
            if (download.status == 0 || download.status == 191 || download.status == 190) {
                download.status = 193;
                Uri uri = ContentUris.withAppendedId(DownloadQueueContract.CONTENT_URI, download.downloadId);
                ContentValues values = new ContentValues();
                values.put("status", download.status);
                getContentResolver().update(uri, values, null, null);
                return true;
            }
        }
        return false;
    }

    /**
     * Collects the top-level entries of the system download cache directory except lost+found,
     * drops every path named in a queue row's _data, and deletes the rest. Protection needs an
     * exact path match. A missing or unreadable directory makes listFiles return null, and the
     * method then does nothing.
     */
    private void removeOrphanFiles() {
        File downloadCacheDir = Environment.getDownloadCacheDirectory();
        File[] files = downloadCacheDir.listFiles();
        if (files == null) return;
        HashSet fileSet = new HashSet();
        for (int i = 0; i < files.length; ++i) {
            String name = files[i].getName();
            if (!name.equals("lost+found")) fileSet.add(files[i].getPath());
        }
        Cursor cursor = getContentResolver().query(DownloadQueueContract.CONTENT_URI, new String[]{"_data"}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) do {
                fileSet.remove(cursor.getString(0));
            }
            while (cursor.moveToNext());
            cursor.close();
        }
        Iterator iterator = fileSet.iterator();
        while (iterator.hasNext()) {
            String filename = (String) iterator.next();
            new File(filename).delete();
        }
    }

    /**
     * An index out of range is caught and reported as not active.
     */
    final boolean isDownloadActive(int index) {
        try {
            DownloadInfo download = (DownloadInfo) downloads.get(index);
            return download.isActive();
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Refreshes the existing entry in place from the cursor; string fields go through
     * getStringColumn so unchanged values keep the same instance.
     */
    final boolean updateDownload(Cursor cursor, int index, boolean networkAvailable, boolean roaming, long now, boolean underJobLimit) {
        DownloadInfo download = (DownloadInfo) downloads.get(index);
        int myStatusIndex = cursor.getColumnIndexOrThrow("status");
        int retryCountIndex = cursor.getColumnIndexOrThrow("numfailed");
        download.downloadId = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
        download.uri = getStringColumn(download.uri, cursor, "uri");
        download.hint = getStringColumn(download.hint, cursor, "hint");
        download.filePath = getStringColumn(download.filePath, cursor, "_data");
        download.mimeType = getStringColumn(download.mimeType, cursor, "mimetype");
        // control is written under the download's monitor so threads that read it while
        // synchronized on the same DownloadInfo see the new value.
        synchronized (download) {
            download.control = cursor.getInt(cursor.getColumnIndexOrThrow("control"));
        }
        // Any nonzero control value cancels the download's notification.
        if (download.control != 0) notifier.notificationManager.cancel(download.downloadId);
        download.status = cursor.getInt(myStatusIndex);
        download.retryCount = cursor.getInt(retryCountIndex);
        // the method column packs two values: the low 28 bits and the bits above them
        int retryAfterAndDestination = cursor.getInt(cursor.getColumnIndexOrThrow("method"));
        download.retryAfter = retryAfterAndDestination & 0xfffffff;
        download.destination = retryAfterAndDestination >> 28;
        download.lastModified = cursor.getLong(cursor.getColumnIndexOrThrow("lastmod"));
        download.totalBytes = cursor.getInt(cursor.getColumnIndexOrThrow("total_bytes"));
        download.currentBytes = cursor.getInt(cursor.getColumnIndexOrThrow("current_bytes"));
        download.etag = getStringColumn(download.etag, cursor, "etag");
        download.scanned = cursor.getInt(cursor.getColumnIndexOrThrow("scaned")) == 1;
        // Unlike addDownload, this path always writes status 190 before starting the thread, and
        // it returns true only when a thread was started.
        if (download.isAllowed(networkAvailable, roaming) && underJobLimit && download.isPending(now)) {
            if (download.running) {
                throw new IllegalStateException("Multiple threads on same " +
                        "download on update");
            }
            download.status = 190;
            ContentValues values = new ContentValues();
            values.put("status", download.status);
            Uri uri = ContentUris.withAppendedId(DownloadQueueContract.CONTENT_URI,
                    download.downloadId);
            getContentResolver().update(uri, values, null, null);
            DownloadThread dt = new DownloadThread(this, download);
            download.running = true;
            dt.start();
            return true;
        }
        return false;
    }

    /**
     * Connected in onCreate and disconnected in onDestroy.
     */
    MediaScanner scannerConnection = null;

    private void clearState() {

    }

    final boolean isStalled(int pos) {
        return false;
    }

    @Override
    public IBinder onBind(Intent i) {
        // Only started use is supported; binding throws.
        throw new UnsupportedOperationException("Cannot bind to Download Manager Service");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        downloads = new ArrayList();
        observer = new DownloadObserver(this);
        // notifyForDescendants is true, so changes to single rows (mdq/<id>) reach the observer as
        // well as changes to the table URI.
        getContentResolver().registerContentObserver(DownloadQueueContract.CONTENT_URI, true, observer);
        scannerConnection = new MediaScanner(this, this);
        scannerConnection.connect();
        notifier = new DownloadNotifier(this);
        notifier.refresh();
        clearState();
        // Orphan cleanup runs once per service creation, before the worker starts.
        removeOrphanFiles();
        startWorker();
    }

    @Override
    public void onDestroy() {
        getContentResolver().unregisterContentObserver(observer);
        if (scannerConnection != null) scannerConnection.disconnect();
        super.onDestroy();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        if (prefs != null) {
            // The song_number preference is stored as a string, default "3", and it must parse as
            // an integer or parseInt throws out of onStart.
            AppConfig.maxDownloads = Integer.parseInt(prefs.getString(getString(R.string.song_number), "3"));
        }
        startWorker();
    }
}
