/*
 * Installer of all the stand-ins for what this machine lacks (see the other files of this
 * package), called by the start and by the tests: the web stand-in server (once per JVM) with the
 * JVM proxy properties pointing at it, the media store provider, a media-info provider for
 * Robolectric's ShadowMediaPlayer, running the app's services, a music player activity viewing
 * audio/mp3, a mounted external storage, and the device's firing of due alarms.
 */
package standin;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

public final class StandIns {

    /** The activity that views audio files, as a device's music player. */
    public static final ComponentName MUSIC_PLAYER = new ComponentName("com.android.music", "com.android.music.MediaPlaybackActivity");

    private static MediaStoreStandIn mediaStore;
    private static long elapsedAtInstall;

    private StandIns() {
    }

    /** Installs every stand-in for the current test (idempotent; call in every @Before). */
    public static void install(Context context) {
        final Application app = (Application) context.getApplicationContext();
        int port = WebStandIn.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Environment.getExternalStorageDirectory().mkdirs();

        if (mediaStore == null || ShadowContentResolver.getProvider(MediaStoreStandIn.EXTERNAL) != mediaStore) {
            mediaStore = Robolectric.buildContentProvider(MediaStoreStandIn.class).create(MediaStoreStandIn.AUTHORITY).get();
        }
        mediaStore.scanAll();

        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return mediaInfo(app, source);
            }
        });

        ShadowPackageManager pm = Shadow.extract(app.getPackageManager());
        pm.addActivityIfNotPresent(MUSIC_PLAYER);
        pm.clearIntentFilterForActivity(MUSIC_PLAYER);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("file");
        filter.addDataScheme("content");
        try {
            filter.addDataType("audio/*");
            filter.addDataType("application/ogg");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new IllegalStateException(e);
        }
        pm.addIntentFilterForActivity(MUSIC_PLAYER, filter);

        ServiceStandIn before = ServiceStandIn.current();
        if (ServiceStandIn.install(app) != before) {
            elapsedAtInstall = SystemClock.elapsedRealtime();
        }
    }

    /** Port of the web stand-in server (also the http.proxyPort). */
    public static int port() {
        return WebStandIn.start();
    }

    /**
     * Runs what is due on the main looper (services started/bound/unbound/stopped since, their
     * callbacks, posted results) until nothing is left; services that called stopSelf stop.
     */
    public static void runServices() {
        ShadowLooper main = Shadow.extract(Looper.getMainLooper());
        for (int i = 0; i < 100; i++) {
            main.idle();
            ServiceStandIn s = ServiceStandIn.current();
            boolean stopped = s != null && s.checkSelfStops();
            if (!stopped && main.isIdle()) {
                break;
            }
        }
    }

    /**
     * Waits (real time, up to timeoutMs) until the condition holds, running the main looper
     * (runServices) meanwhile: for AsyncTasks, the web stand-in and worker threads. Returns the
     * condition's last value.
     */
    public static boolean waitUntil(BooleanSupplier condition, long timeoutMs) {
        long end = System.nanoTime() + timeoutMs * 1000000L;
        while (true) {
            runServices();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.nanoTime() > end) {
                return false;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return condition.getAsBoolean();
            }
        }
    }

    /**
     * Fires the AlarmManager alarms that are due: ELAPSED kinds by SystemClock.elapsedRealtime(),
     * RTC kinds by the wall clock, that is the real time (as the app's Calendar reads it) plus
     * however far the test advanced Robolectric's clock since install (ShadowSystemClock.advanceBy,
     * idleFor).
     */
    public static void fireDueAlarms() {
        Application app = (Application) org.robolectric.RuntimeEnvironment.getApplication();
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager shadow = Shadow.extract(am);
        List<ShadowAlarmManager.ScheduledAlarm> due = new ArrayList<ShadowAlarmManager.ScheduledAlarm>();
        for (ShadowAlarmManager.ScheduledAlarm a : shadow.getScheduledAlarms()) {
            boolean rtc = a.type == AlarmManager.RTC || a.type == AlarmManager.RTC_WAKEUP;
            long now = rtc ? java.time.Instant.now().toEpochMilli() + SystemClock.elapsedRealtime() - elapsedAtInstall
                    : SystemClock.elapsedRealtime();
            if (a.triggerAtTime <= now) {
                due.add(a);
            }
        }
        for (ShadowAlarmManager.ScheduledAlarm a : due) {
            shadow.fireAlarm(a);
        }
        runServices();
    }

    /** Writes a generated MP3 named by its tag under external storage (Music/) and scans it. */
    public static File putSong(String title, String artist, String album) {
        File dir = new File(Environment.getExternalStorageDirectory(), "Music");
        dir.mkdirs();
        File file = new File(dir, title.replaceAll("[^A-Za-z0-9 ._-]", "_") + ".mp3");
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(mp3(title, artist, album, MediaFiles.SONG_FRAMES));
            } finally {
                out.close();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        if (mediaStore != null) {
            mediaStore.scanFile(file);
        }
        return file;
    }

    /** A generated MP3: an ID3v2.3 tag (title, artist, album, genre Pop), then silent frames (26 ms each). */
    public static byte[] mp3(String title, String artist, String album, int frames) {
        return MediaFiles.mp3(title, artist, album, frames);
    }

    // ---------------------------------------------------------------- media info

    private static ShadowMediaPlayer.MediaInfo mediaInfo(Context context, DataSource source) {
        String s = dataSourceString(source);
        int duration = MediaFiles.durationMs(MediaFiles.SONG_FRAMES);
        if (s != null) {
            File file = null;
            if (s.startsWith("content://")) {
                Cursor c = context.getContentResolver().query(Uri.parse(s), new String[] { "_data" }, null, null, null);
                if (c != null) {
                    try {
                        if (c.moveToFirst() && c.getString(0) != null) {
                            file = new File(c.getString(0));
                        } else {
                            throw sneaky(new FileNotFoundException("no media row " + s));
                        }
                    } finally {
                        c.close();
                    }
                }
            } else if (s.startsWith("file://")) {
                file = new File(Uri.parse(s).getPath());
            } else if (s.startsWith("/")) {
                file = new File(s);
            } else if (s.startsWith("http://")) {
                // As a device's player reads the stream: through the JVM proxy (the web stand-in).
                duration = streamDurationMs(s);
            }
            if (file != null) {
                if (!file.isFile()) {
                    throw sneaky(new FileNotFoundException(file.getPath()));
                }
                int ms = MediaFiles.durationMs(file);
                if (ms > 0) {
                    duration = ms;
                }
            }
        }
        return new ShadowMediaPlayer.MediaInfo(duration, 0);
    }

    /** Length of the MP3 at url; a fetch that fails, is not 200 or is no MP3 fails as a missing file. */
    private static int streamDurationMs(String url) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            try {
                int ms = c.getResponseCode() == 200 ? MediaFiles.durationMs(c.getInputStream()) : -1;
                if (ms > 0) {
                    return ms;
                }
            } finally {
                c.disconnect();
            }
        } catch (IOException e) {
            // fails below
        }
        throw sneaky(new FileNotFoundException(url));
    }

    private static String dataSourceString(DataSource source) {
        try {
            Field f = DataSource.class.getDeclaredField("dataSource");
            f.setAccessible(true);
            return (String) f.get(source);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    /** Throws a checked exception (an IOException of setDataSource) through the provider interface. */
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException sneaky(Throwable t) throws E {
        throw (E) t;
    }
}
