/*
 * Reads the state of the active network from ConnectivityManager, and holds one shared Random
 * seeded from uptime.
 */
package tallavik.banclk.bestcool.download;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;

import java.util.Random;

class NetworkUtils {
    // Spreads the retry delays of DownloadInfo.computeDelay.
    static final Random random = new Random(SystemClock.uptimeMillis());

    static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service or no active network counts as offline, and also as not
        // roaming.
        if (connectivity == null) return false;
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        // Needs a network that is connected, not one still connecting.
        return info != null && info.isConnected();
    }

    static boolean isNetworkRoaming(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) return false;
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        return info != null && info.isRoaming();
    }
}
