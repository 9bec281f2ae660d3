/*
 * Downloads one queue row on a background thread and resumes from a partial file when it can. It
 * maps the HTTP answer or thrown exception to a queue status code. A 5xx answer or an I/O error
 * gives 193 and raises the failure count; a success starts a media scan and a move broadcast.
 * While copying, transfer polls the shared DownloadInfo for deletion and pause.
 */
package tallavik.banclk.bestcool.download;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.RedirectException;
import org.apache.http.client.methods.HttpGet;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import tallavik.banclk.bestcool.bean.AppConfig;

/**
 * Downloads one queue row into its file. The path, size and ETag are written to the row before
 * the data, current_bytes about once a second, and the final status last. DownloadService sets
 * download.running and status 190 before starting it.
 */
class DownloadThread extends Thread {
    // A row that failed more often than this gives up with 495.
    private static final int MAX_RETRIES = 5;

    final DownloadService service;
    /**
     * Shared with DownloadService, which changes status and control while this thread runs.
     */
    final DownloadInfo download;
    MediaScannerConnection scannerConnection;
    /**
     * The resume offset at first, then grows with each chunk; it is the value stored as
     * current_bytes.
     */
    private int bytesSoFar = 0;

    DownloadThread(DownloadService service, DownloadInfo download) {
        this.service = service;
        this.download = download;
    }

    public void run() {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        Uri contentUri = ContentUris.withAppendedId(DownloadQueueContract.CONTENT_URI, download.downloadId);
        // DownloadService fills retryCount from numfailed.
        String filename = download.filePath;
        // Without a stored path the name comes from hint, with characters that are invalid in file
        // names turned into underscores: "AC/DC: Live" becomes "AC_DC_ Live.mp3".
        if (filename == null)
            filename = AppConfig.getMusicDirPath() + "/" + String.valueOf(download.hint).replaceAll("[/\\\\:*?\"<>|]", "_") + ".mp3";
        File file = new File(filename);
        int finalStatus;
        boolean transferred = false;
        boolean retry = false;
        int retryAfter = 0;
        DownloadHttpClient httpClient = new DownloadHttpClient();
        FileOutputStream stream = null;
        try {
            HttpGet request = new HttpGet(download.uri);
            // Resumes only when the saved count equals the file length. For example, 40000 saved
            // bytes and a 40000-byte file send "Range: bytes=40000-". Any mismatch downloads from
            // the start.
            if (download.currentBytes > 0 && download.currentBytes == file.length()) {
                bytesSoFar = download.currentBytes;
                request.addHeader("Range", "bytes=" + bytesSoFar + "-");
                if (download.etag != null)
                    request.addHeader("If-Match", download.etag);
            }
            HttpResponse response = httpClient.client.execute(request);
            int code = response.getStatusLine().getStatusCode();
            // 206 counts only for a resumed request; a 206 with no Range sent falls through to
            // 494.
            if (code == 200 || (code == 206 && bytesSoFar > 0)) {
                // A 200 answer to a Range request starts the file again.
                if (code == 200)
                    bytesSoFar = 0;
                HttpEntity entity = response.getEntity();
                long length = entity.getContentLength();
                // Full file size: resuming at 40000 with a 60000-byte body gives 100000. A length
                // of 0 or unknown (-1) stores -1.
                int total = length > 0 ? (int) (bytesSoFar + length) : -1;
                Header etag = response.getFirstHeader("ETag");
                ContentValues values = new ContentValues();
                values.put("_data", filename);
                values.put("total_bytes", total);
                values.put("etag", etag != null ? etag.getValue() : null);
                // Stored before any data is written, so a later run can compare current_bytes with
                // this file and send this ETag.
                service.getContentResolver().update(contentUri, values, null, null);
                try {
                    file.getParentFile().mkdirs();
                    // Appends when resuming, else truncates the old file.
                    stream = new FileOutputStream(file, bytesSoFar > 0);
                } catch (IOException e) {
                    stream = null;
                }
                if (stream == null) {
                    finalStatus = 492;
                } else {
                    transferred = true;
                    finalStatus = transfer(entity.getContent(), stream, contentUri);
                    // A body that ends short of the known total is a data error, even though the
                    // stream ended normally.
                    if (finalStatus == 200 && total > 0 && bytesSoFar != total)
                        finalStatus = 495;
                }
            } else if (code >= 500 && code < 600) {
                retry = true;
                Header header = response.getFirstHeader("Retry-After");
                if (header != null) {
                    try {
                        // Retry-After is in seconds, so 30 gives 30000 ms; a date value fails to
                        // parse and leaves 0.
                        retryAfter = Integer.parseInt(header.getValue().trim()) * 1000;
                    } catch (NumberFormatException e) {
                    }
                }
                finalStatus = 193;
            } else if (code >= 400 && code < 500) {
                // Client errors are stored as the HTTP code itself, e.g. 404.
                finalStatus = code;
            } else if (code >= 300 && code < 400) {
                // A 3xx still here is one the client did not follow.
                finalStatus = 493;
            } else {
                finalStatus = 494;
            }
        } catch (ClientProtocolException e) {
            // Too many or circular redirects arrive wrapped in RedirectException; other protocol
            // errors are retried.
            if (e.getCause() instanceof RedirectException) {
                finalStatus = 497;
            } else {
                retry = true;
                finalStatus = 193;
            }
        } catch (IOException e) {
            retry = true;
            finalStatus = 193;
        } catch (Exception e) {
            // Any other exception is a final unknown error, with no retry.
            finalStatus = 491;
        } finally {
            // Runs on every path, including early returns from transfer, so the file and the
            // connection are always closed.
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                }
            }
            httpClient.close();
        }
        if (finalStatus == 490) {
            // The row is gone: its file goes too, and nothing is written.
            file.delete();
            download.running = false;
            return;
        }
        // With numfailed at 5, one more retryable failure makes 6, which exceeds MAX_RETRIES and
        // turns 193 into 495.
        int numFailed = download.retryCount;
        if (retry) {
            numFailed++;
            if (numFailed > MAX_RETRIES)
                finalStatus = 495;
        }
        ContentValues values = new ContentValues();
        values.put("status", finalStatus);
        values.put("lastmod", System.currentTimeMillis());
        // The finished/failed notice is shown only for rows whose visibility is not 1 (NULL hides it).
        values.put("visibility", 0);
        values.put("numfailed", numFailed);
        if (retry)
            values.put("method", (download.destination << 28) | (retryAfter & 0xfffffff));
        // Written only after a body was streamed, so a failed request keeps the stored resume
        // point.
        if (transferred)
            values.put("current_bytes", bytesSoFar);
        // Cleared before the write: the pass it wakes may start a new thread for this row.
        download.running = false;
        service.getContentResolver().update(contentUri, values, null, null);
        // The scan and the move broadcast follow the status write, so they run only once success
        // is stored.
        if (finalStatus == 200) {
            scannerConnection = new MediaScannerConnection(service, new ScanClient(this, filename));
            scannerConnection.connect();
            Intent intent = new Intent("muzilla.intent.action.DOWNLOAD_MOVE");
            intent.setClassName(service, DownloadReceiver.class.getName());
            intent.setData(contentUri);
            service.sendBroadcast(intent);
        }
    }

    /**
     * Copies the body to the file. Returns 200 at its end, 490 when the row was deleted, 193 when
     * the row was paused (control 1) and 492 when the file cannot be written; read errors are
     * thrown.
     */
    private int transfer(InputStream in, FileOutputStream out, Uri contentUri) throws IOException {
        byte[] buffer = new byte[4096];
        long lastUpdate = System.currentTimeMillis();
        int count;
        // Each chunk is written before deletion and pause are checked, so at most one 4096-byte
        // chunk lands after either.
        while ((count = in.read(buffer)) != -1) {
            try {
                out.write(buffer, 0, count);
            } catch (IOException e) {
                return 492;
            }
            bytesSoFar += count;
            // DownloadService.removeDownload sets 490 once the row is gone.
            if (download.status == 490)
                return 490;
            synchronized (download) {
                // A pause returns 193, but run does not set retry for it, so a pause never counts
                // toward numfailed.
                if (download.control == 1)
                    return 193;
            }
            long now = System.currentTimeMillis();
            // Progress reaches the provider at most once a second, not once per chunk.
            if (now - lastUpdate >= 1000) {
                ContentValues values = new ContentValues();
                values.put("current_bytes", bytesSoFar);
                service.getContentResolver().update(contentUri, values, null, null);
                lastUpdate = now;
            }
        }
        return 200;
    }
}
