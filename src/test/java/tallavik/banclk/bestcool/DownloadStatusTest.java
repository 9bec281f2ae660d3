/*
 * Each test queues one row with a given SlowNet reply, URL or set of columns, then checks the
 * final status DownloadThread writes. The cases cover server answers, resume headers, file-name
 * rules and local errors. ends sets net.reply before enqueue, so the row's download gets that
 * reply. lastRequest returns the text of the last request SlowNet recorded. setUp builds a SlowNet
 * with no delay for each test, so downloads run straight to their end unless a test raises
 * delayMs.
 */
package tallavik.banclk.bestcool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static tallavik.banclk.bestcool.DownloadJobsTest.BLUE;
import static tallavik.banclk.bestcool.DownloadJobsTest.enqueue;
import static tallavik.banclk.bestcool.DownloadJobsTest.row;
import static tallavik.banclk.bestcool.DownloadJobsTest.status;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import standin.StandIns;
import tallavik.banclk.bestcool.bean.AppConfig;

/** DownloadThread's status rules and error paths, each through a queued row. */
@RunWith(RobolectricTestRunner.class)
public class DownloadStatusTest {
    Application app;
    ContentResolver cr;
    SlowNet net;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        StandIns.install(app);
        cr = app.getContentResolver();
        net = new SlowNet(0);
    }

    @After
    public void tearDown() throws Exception {
        net.close();
    }

    /** Queues the row and waits for its final status. */
    ContentValues ends(int expected, String reply, String url, Object... columns) {
        net.reply = reply;
        final Uri row = enqueue(cr, "Blue Harbor", url, columns);
        // The wait's own result is ignored. The assertEquals that follows reports the status that
        // was actually reached.
        StandIns.waitUntil(() -> status(cr, row) == expected, 10000);
        assertEquals(expected, status(cr, row));
        return row(cr, row);
    }

    String lastRequest() {
        return net.requests.get(net.requests.size() - 1);
    }

    @Test
    public void serverAnswersGiveTheFinalStatus() {
        // A 404 ends the row without counting a failure, so numfailed stays 0.
        assertEquals(0, (int) ends(404, null, "http://stream1.qqmusic.qq.com/404.mp3").getAsInteger("numfailed"));
        ends(493, "HTTP/1.1 304 Not Modified", BLUE);
        ends(494, "HTTP/1.1 204 No Content", BLUE);
        ends(497, "HTTP/1.1 302 Found\r\nLocation: " + BLUE, BLUE);
        // 5xx is retried later: numfailed + 1, Retry-After in ms in method's low 28 bits
        ContentValues busy = ends(193, "HTTP/1.1 503 Busy\r\nRetry-After: 120", BLUE);
        assertEquals(1, (int) busy.getAsInteger("numfailed"));
        assertEquals(120000, busy.getAsInteger("method") & 0xfffffff);
        // past the retry cap the row gives up
        ends(495, "HTTP/1.1 503 Busy", BLUE, "numfailed", 5);
    }

    @Test
    public void resumeNeedsTheKeptLengthAndTheSameETag() throws Exception {
        File part = DownloadJobsTest.file("Blue Harbor.mp3", 1000);
        // A 1000-byte kept file with matching current_bytes and an ETag turns the request into a
        // resume with Range and If-Match headers. This one ends in 412.
        ends(412, null, BLUE, "_data", part, "current_bytes", 1000, "etag", "\"old\"", "status", 193);
        assertTrue(lastRequest().contains("Range: bytes=1000-"));
        assertTrue(lastRequest().contains("If-Match: \"old\""));
        // a file shorter than current_bytes: no Range, the whole song again
        File other = DownloadJobsTest.file("Night Train.mp3", 500);
        final Uri row = enqueue(cr, "Night Train", "http://stream2.qqmusic.qq.com/30002.mp3", "_data", other, "current_bytes", 1000, "status", 193);
        // The row leaves the queue once the whole song has downloaded and moved.
        assertTrue(StandIns.waitUntil(() -> row(cr, row) == null, 10000));
        assertFalse(lastRequest().contains("Range:"));
        assertTrue(lastRequest().contains("30002.mp3"));
        // More than 10000 bytes shows that the 500-byte file was replaced by the whole song.
        assertTrue(other.length() > 10000);
    }

    @Test
    public void localFailures() throws Exception {
        File plain = DownloadJobsTest.file("plain", 10);
        // _data lies under a plain file, so the path cannot be created, and the row ends in 492.
        ends(492, null, BLUE, "_data", plain + "/x.mp3");
        // A URL with a space in its host ends the row in 491.
        ends(491, null, "http://bad host/x.mp3");
        // the file name comes from the hint; a row deleted while it runs loses its file
        net.delayMs = 40;
        final Uri row = enqueue(cr, "Blue:Harbor?", BLUE);
        assertTrue(StandIns.waitUntil(() -> row(cr, row).getAsInteger("current_bytes") != null, 10000));
        final File file = new File(row(cr, row).getAsString("_data"));
        // Each ":" and "?" in the hint becomes "_", so "Blue:Harbor?" gives "Blue_Harbor_.mp3".
        assertEquals(new File(AppConfig.getMusicDirPath(), "Blue_Harbor_.mp3"), file);
        assertTrue(file.exists());
        cr.delete(row, null, null);
        assertTrue(StandIns.waitUntil(() -> !file.exists(), 10000));
    }
}
