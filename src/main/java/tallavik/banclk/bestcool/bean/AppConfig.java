/*
 * Holds app-wide settings as public static fields that any code can read or change at run time,
 * plus helpers that build paths under the external storage directory.
 */
package tallavik.banclk.bestcool.bean;

import android.os.Environment;

public class AppConfig {


    public static int sortMode = -1;

    public static int sortOrder = -1;

    public static boolean debugMode = false;

    public static boolean offlineMode = false;

    public static boolean searchIdle = true;

    public static String notificationsOn = "yes";

    public static String showAlbumArt = "yes";
    /**
     * Twelve hours in milliseconds: 60 * 60 * 1000 * 12 = 43,200,000.
     */
    public static long cacheExpiryMs = 60L * 60L * 1000L * 12;

    public final static String[] romanNumerals = {"I", "II"};


    public static String musicDirPath = "/newMusicDownload";
    public static String lyricDirPath = "/newMusicDownload/lyric";
    public static String albumArtDirPath = "/newMusicDownload/albumArt";

    public static int maxDownloads = 3;
    public static int notificationHour = 9;
    public static int notificationDays = 1;
    public static int maxResults = 23;
    public static int pageSize = 1;

    public static boolean notificationEnabled = true;
    public static boolean vibrateEnabled = true;


    public static String getPackageName() {
        return "tallavik.banclk.bestcool";
    }

    public static String getMusicDirPath() {

        // Builds the same folder name as musicDirPath, but as an absolute path under the external
        // storage root.
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/newMusicDownload";
    }

    public static String getStorageRoot() {

        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public static String getDbPath() {
        // Ends with a slash so a database file name can be appended directly.
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/newMusicDownload/db/";
    }
}
