/*
 * Drives the download pipeline end to end under Robolectric. Rows are inserted into the queue
 * provider and StandIns runs the services. SlowNet answers each song, and its delayMs is lowered
 * to 0 when a download should finish. The tests poll the queue row's status, byte counts and file,
 * and also check the downloaded-songs provider, MediaStore, notifications, alarms and the manager
 * screen. setUp builds a new SlowNet for each test, and tearDown closes it. DownloadStatusTest
 * reuses the static helpers enqueue, row, status and file, as well as BLUE.
 */
package tallavik.banclk.bestcool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.StandIns;
import tallavik.banclk.bestcool.bean.AppConfig;
import tallavik.banclk.bestcool.download.DownloadedContract;
import tallavik.banclk.bestcool.download.DownloadQueueContract;

/** The download jobs: queue, DownloadThread, notices, manager, retry and cap. */
@RunWith(RobolectricTestRunner.class)
public class DownloadJobsTest {
    /**
     * The default song URL, also used by DownloadStatusTest.
     */
    static final String BLUE = "http://stream1.qqmusic.qq.com/30001.mp3";
    Application app;
    ContentResolver cr;
    SlowNet net;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        StandIns.install(app);
        cr = app.getContentResolver();
        // A 40 ms delay keeps a download running long enough to see its progress and to pause it
        // or cut it.
        net = new SlowNet(40);
    }

    @After
    public void tearDown() throws Exception {
        net.close();
    }

    /** Queues a row as NetPlayer.saveToDownloads does. */
    static Uri enqueue(ContentResolver cr, String title, String url, Object... columns) {
        // The fixed columns fill the row the way a queued song looks. Extra columns given by the
        // caller are put afterwards, so they can override any of these.
        ContentValues v = new ContentValues();
        v.put("title", title);
        v.put("artist", "Anna Lee");
        v.put("album", "Sea Lights");
        v.put("control", 0);
        v.put("uri", url);
        v.put("mimetype", "audio/mp3");
        v.put("hint", title);
        // columns holds name/value pairs, and each value is stored as its String.valueOf. For
        // example, ("status", 193, "_data", file) stores "193" and the file's path. An odd count
        // makes columns[i + 1] throw.
        for (int i = 0; i < columns.length; i += 2) v.put((String) columns[i], String.valueOf(columns[i + 1]));
        return cr.insert(DownloadQueueContract.CONTENT_URI, v);
    }

    /** The row's values, or null once it is gone. */
    static ContentValues row(ContentResolver cr, Uri uri) {
        Cursor c = cr.query(uri, null, null, null, null);
        try {
            // An empty cursor means the row was deleted, for example after DOWNLOAD_MOVE or after
            // a delete in the manager.
            if (!c.moveToFirst()) return null;
            ContentValues v = new ContentValues();
            DatabaseUtils.cursorRowToContentValues(c, v);
            return v;
        } finally {
            c.close();
        }
    }

    static int status(ContentResolver cr, Uri uri) {
        ContentValues v = row(cr, uri);
        // Returns -1 for a deleted row and 0 for a row with no status yet. Callers waiting for 193
        // or 200 keep waiting in both cases.
        return v == null ? -1 : v.getAsInteger("status") == null ? 0 : v.getAsInteger("status");
    }

    /** Waits without running the main looper, so nothing posted there (DOWNLOAD_MOVE) runs. */
    static boolean sleepUntil(BooleanSupplier condition) throws InterruptedException {
        // Checks every 10 ms, up to 3000 times, which is about 30 s. The final check is the
        // result.
        for (int i = 0; i < 3000 && !condition.getAsBoolean(); i++) Thread.sleep(10);
        return condition.getAsBoolean();
    }

    static File file(String name, int length) throws Exception {
        // Writes length zero bytes into the music directory, creating the directory first. This
        // stands for a partial download with a known size.
        File f = new File(AppConfig.getMusicDirPath(), name);
        f.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(f);
        out.write(new byte[length]);
        out.close();
        return f;
    }

    static int count(ContentResolver cr, Uri uri, String where, String arg) {
        // where holds one ? placeholder, and arg is bound to it.
        Cursor c = cr.query(uri, null, where, new String[] { arg }, null);
        try {
            return c.getCount();
        } finally {
            c.close();
        }
    }

    @Test
    public void queuedRowIsDownloadedScannedAndMovedToMyDownloads() throws Exception {
        final Uri row = enqueue(cr, "Blue Harbor", BLUE);
        // Only the services run here. sleepUntil then waits without touching the main looper, so
        // the finished row stays in the queue long enough to be checked.
        StandIns.runServices();
        String path = AppConfig.getMusicDirPath() + "/Blue Harbor.mp3";
        // progress while it runs: path, size and ETag first, then current_bytes
        assertTrue(sleepUntil(() -> row(cr, row).getAsInteger("current_bytes") != null));
        ContentValues running = row(cr, row);
        // 190 is the status while the download runs. current_bytes below total shows the row was
        // read mid-download.
        assertEquals(190, (int) running.getAsInteger("status"));
        assertEquals(path, running.getAsString("_data"));
        int total = running.getAsInteger("total_bytes");
        assertTrue(running.getAsInteger("current_bytes") < total);
        assertTrue(running.getAsString("etag").startsWith("\"mp3-1-"));
        // Status 200 can be seen before the row moves, because the move waits for the main looper.
        assertTrue(sleepUntil(() -> status(cr, row) == 200));
        ContentValues done = row(cr, row);
        assertEquals(0, (int) done.getAsInteger("visibility"));
        assertEquals(total, (int) done.getAsInteger("current_bytes"));
        assertEquals(total, new File(path).length());
        // DOWNLOAD_MOVE: into the downloaded-songs provider, out of the queue; the scan lists it
        assertTrue(StandIns.waitUntil(() -> row(cr, row) == null
                && count(cr, DownloadedContract.CONTENT_URI, "_data=?", path) == 1
                && count(cr, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "_data=?", path) == 1, 10000));
        // Item 105 is the list the finished notice opens. The moved song must show in it.
        LocalAct myDownloads = Robolectric.buildActivity(LocalAct.class, LocalAct.createIntent(app, 105)).setup().get();
        assertEquals(1, myDownloads.listView.getAdapter().getCount());
    }

    @Test
    public void noticesShowProgressAndResultAndOpenTheirScreens() throws Exception {
        ShadowNotificationManager notices = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        final Uri row = enqueue(cr, "Blue Harbor", BLUE);
        // The progress notice uses the row id. The finished notice uses id + 100, so it is posted
        // beside the progress notice and does not replace it.
        final int id = (int) ContentUris.parseId(row);
        assertTrue(StandIns.waitUntil(() -> notices.getNotification(id) != null, 10000));
        Notification progress = notices.getNotification(id);
        assertEquals(R.layout.notify_downloading, progress.contentView.getLayoutId());
        // runServices runs whatever the tap started before the next started activity is read.
        progress.contentIntent.send();
        StandIns.runServices();
        assertEquals(DownLoadManager.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // done: DOWNLOAD_MOVE's notice opens "My Downloads"
        net.delayMs = 0;
        assertTrue(StandIns.waitUntil(() -> notices.getNotification(id + 100) != null, 10000));
        Intent open = shadowOf(notices.getNotification(id + 100).contentIntent).getSavedIntent();
        assertEquals(LocalAct.class.getName(), open.getComponent().getClassName());
        assertEquals(105, open.getIntExtra(LocalAct.KEY_ITEM, 0));
        // failed: visibility 0 lets the notice show once, then it is 1; its tap lists the downloads
        final Uri lost = enqueue(cr, "Lost", "http://stream1.qqmusic.qq.com/404.mp3");
        assertTrue(StandIns.waitUntil(() -> status(cr, lost) == 404 && row(cr, lost).getAsInteger("visibility") == 1, 10000));
        Notification failed = notices.getNotification((int) ContentUris.parseId(lost));
        assertEquals(app.getString(R.string.notification_download_failed), failed.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertTrue(failed.icon != 0); // a device posts no notice without an icon
        failed.contentIntent.send();
        StandIns.runServices();
        assertEquals(DownLoadManager.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Reads the text of the TextView with this id inside a list item. An id that is not a TextView
     * makes the cast throw.
     */
    static String text(View item, int id) {
        return ((TextView) item.findViewById(id)).getText().toString();
    }

    /** Taps the manager's row with this title and picks an item of the dialog it opens. */
    static void choose(DownLoadManager dm, String title, int item) {
        // Walks the manager's cursor from the first row until the title matches. A title that is
        // not listed runs the cursor past the end, and getString then throws.
        Cursor c = dm.adapter.getCursor();
        for (c.moveToFirst(); !title.equals(c.getString(c.getColumnIndex("title"))); c.moveToNext()) {
        }
        // The click passes a null view, so the manager must act on the position alone.
        dm.getListView().performItemClick(null, c.getPosition(), 0);
        // The dialog that opens depends on the row's state. The item index picks one of its
        // choices.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        // Lets the service act on the choice before the caller checks rows or files.
        StandIns.runServices();
    }

    @Test
    public void managerListsAndRefreshesRowsPausesAndResumesWithARangeRequest() throws Exception {
        final DownLoadManager dm = Robolectric.buildActivity(DownLoadManager.class).setup().get();
        // the service the screen starts finds no row and stops before the row comes: a pass of
        // that stopped service would download the row beside the next service's download
        StandIns.runServices();
        SlowNet.awaitDownloads();
        StandIns.runServices();
        final Uri row = enqueue(cr, "Blue Harbor", BLUE);
        // Waits until the download is under way, so that total_bytes is known and the pause comes
        // mid-file.
        assertTrue(StandIns.waitUntil(() -> row(cr, row).getAsInteger("current_bytes") != null, 10000));
        int total = row(cr, row).getAsInteger("total_bytes");
        // The adapter fills from its own cursor, which can lag the insert, so the test waits for
        // the row to appear.
        assertTrue(StandIns.waitUntil(() -> dm.adapter.getCount() == 1, 5000));
        View item = dm.adapter.getView(0, null, dm.getListView());
        assertEquals("Blue Harbor", text(item, R.id.Title));
        assertEquals("Anna Lee", text(item, R.id.Artist));
        assertEquals("Sea Lights", text(item, R.id.Album));
        // The progress bar's maximum is the row's total_bytes.
        assertEquals(total, ((ProgressBar) item.findViewById(R.id.ProgressBar)).getMax());
        // pause (dialog 1): the thread stops with 193 and keeps the file
        choose(dm, "Blue Harbor", 0);
        // the service shows 193 at once; the thread's own last write (lastmod) comes once it stopped
        assertTrue(StandIns.waitUntil(() -> status(cr, row) == 193 && row(cr, row).getAsLong("lastmod") != null, 10000));
        ContentValues paused = row(cr, row);
        // kept is what the thread had written when it stopped. The resume must ask for bytes from
        // exactly this offset.
        final int kept = paused.getAsInteger("current_bytes");
        File file = new File(paused.getAsString("_data"));
        assertTrue(kept > 0 && kept < total);
        assertEquals(kept, file.length());
        // the list refreshes once a second
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // statusIndex is the adapter's column for status in the activity's current cursor. The 193
        // must show there after the refresh.
        assertTrue(StandIns.waitUntil(() -> dm.currentCursor.moveToFirst() && dm.currentCursor.getInt(dm.adapter.statusIndex) == 193, 5000));
        // resume (dialog 2): on with a Range request to the end
        net.delayMs = 0;
        // Item 0 of the same row's dialog now resumes, because the row is paused.
        choose(dm, "Blue Harbor", 0);
        // The row leaves the queue once it has finished and been moved.
        assertTrue(StandIns.waitUntil(() -> row(cr, row) == null, 10000));
        String last = net.requests.get(net.requests.size() - 1);
        // For example, with kept = 1000 the last request must contain "Range: bytes=1000-".
        assertTrue(last, last.contains("Range: bytes=" + kept + "-"));
        // The file's full length shows that the resumed bytes were appended after the kept ones.
        assertEquals(total, file.length());
    }

    @Test
    public void managerDeletesAPausedRowAndRestartsOrDeletesFailedOnes() throws Exception {
        File paused = file("Night Train.mp3", 100), failed = file("Red River.mp3", 100), gone = file("Paper Moon.mp3", 100);
        // There are three rows: one paused (status 193, control 1), one failed with 404, and one
        // ended with 495. Each _data points to its own file, so deletes can be checked on disk.
        final Uri p = enqueue(cr, "Night Train", BLUE, "status", 193, "control", 1, "_data", paused);
        final Uri f = enqueue(cr, "Red River", "http://stream4.qqmusic.qq.com/30004.mp3", "status", 404, "_data", failed);
        final Uri g = enqueue(cr, "Paper Moon", BLUE, "status", 495, "_data", gone);
        final DownLoadManager dm = Robolectric.buildActivity(DownLoadManager.class).setup().get();
        assertTrue(StandIns.waitUntil(() -> dm.adapter.getCount() == 3, 5000));
        // The row at position 2 shows the data-error text and hides its downloading block.
        View error = dm.adapter.getView(2, null, dm.getListView());
        assertEquals(app.getString(R.string.STATUS_HTTP_DATA_ERROR), text(error, R.id.ErrorMsg));
        assertEquals(View.GONE, error.findViewById(R.id.DownloadingBlock).getVisibility());
        // dialog 2, delete: file and row
        choose(dm, "Night Train", 1);
        assertFalse(paused.exists());
        assertNull(row(cr, p));
        // dialog 3, delete
        choose(dm, "Paper Moon", 1);
        assertFalse(gone.exists());
        assertNull(row(cr, g));
        // dialog 3, restart: file deleted, the row queued again, and downloaded
        choose(dm, "Red River", 0);
        assertNull(row(cr, f));
        // The restart queues a new row, so the old URI f stays gone. The song is found by title in
        // the downloaded provider once it is complete.
        assertTrue(StandIns.waitUntil(() -> count(cr, DownloadedContract.CONTENT_URI, "title=?", "Red River") == 1, 10000));
        // No row with this title may be left in the queue after the move.
        assertEquals(0, count(cr, DownloadQueueContract.CONTENT_URI, "title=?", "Red River"));
    }

    @Test
    public void lostConnectionIsRetriedAfterItsBackoffByTheWakeupAlarm() throws Exception {
        final Uri row = enqueue(cr, "Blue Harbor", BLUE);
        assertTrue(StandIns.waitUntil(() -> row(cr, row).getAsInteger("current_bytes") != null, 10000));
        // With cut set, the running download fails. The row ends at 193 with numfailed 1, and the
        // bytes written so far are kept.
        net.cut = true;
        assertTrue(StandIns.waitUntil(() -> status(cr, row) == 193, 10000));
        ContentValues failed = row(cr, row);
        assertEquals(1, (int) failed.getAsInteger("numfailed"));
        final int kept = failed.getAsInteger("current_bytes");
        assertEquals(kept, new File(failed.getAsString("_data")).length());
        final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        assertTrue(StandIns.waitUntil(() -> alarms.peekNextScheduledAlarm() != null, 5000));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // The backoff is measured from the failed row's lastmod to the alarm's trigger time. For
        // example, lastmod T and trigger T + 45000 give 45000, which lies within the allowed 29–62
        // s.
        long backoff = alarm.triggerAtTime - failed.getAsLong("lastmod");
        assertTrue("" + backoff, backoff >= 29000 && backoff <= 62000);
        assertEquals("muzilla.intent.action.DOWNLOAD_WAKEUP", shadowOf(alarm.operation).getSavedIntent().getAction());
        // once the backoff is over, nothing but the alarm starts the row again
        net.cut = false;
        net.delayMs = 0;
        ContentValues earlier = new ContentValues();
        // Backdates lastmod by 61 s, so a backoff of up to that length counts as already over.
        earlier.put("lastmod", failed.getAsLong("lastmod") - 61000);
        cr.update(row, earlier, null, null);
        // A plain service pass plus 300 ms must leave the row at 193. This shows that only the
        // alarm restarts it.
        StandIns.runServices();
        Thread.sleep(300);
        assertEquals(193, status(cr, row));
        // Firing the alarm sends the DOWNLOAD_WAKEUP intent, which resumes the row from kept.
        alarms.fireAlarm(alarm);
        assertTrue(StandIns.waitUntil(() -> row(cr, row) == null, 10000));
        String last = net.requests.get(net.requests.size() - 1);
        assertTrue(last, last.contains("Range: bytes=" + kept + "-"));
    }

    @Test
    public void songNumberPreferenceCapsRunningDownloads() throws Exception {
        // song_number is stored as the string "1", which allows one running download at a time.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(R.string.song_number), "1").commit();
        // both rows queued before the service runs: one pass sees them
        final Uri first = enqueue(cr, "Blue Harbor", BLUE);
        final Uri second = enqueue(cr, "Night Train", "http://stream2.qqmusic.qq.com/30002.mp3");
        assertTrue(StandIns.waitUntil(() -> row(cr, first).getAsInteger("current_bytes") != null, 10000));
        // The second row is held at 193. With no _data it never opened a file, while the first row
        // keeps running at 190.
        assertTrue(StandIns.waitUntil(() -> status(cr, second) == 193, 5000));
        assertEquals(190, status(cr, first));
        assertNull(row(cr, second).getAsString("_data"));
        // With no delay the first download finishes. The second row then starts, so both end up
        // downloaded.
        net.delayMs = 0;
        // by path: the downloaded-songs DB (static path) keeps earlier tests' rows
        String dir = AppConfig.getMusicDirPath();
        assertTrue(StandIns.waitUntil(() -> count(cr, DownloadedContract.CONTENT_URI, "_data=?", dir + "/Blue Harbor.mp3") == 1
                && count(cr, DownloadedContract.CONTENT_URI, "_data=?", dir + "/Night Train.mp3") == 1, 10000));
    }
}
