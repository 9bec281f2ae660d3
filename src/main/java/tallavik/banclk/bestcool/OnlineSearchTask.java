/*
 * Fetches a page in the background, extracts song names with a regular expression into
 * LocalAct.songNames, and then schedules a one-shot alarm that starts NotificationService.
 * doInBackground returns 1 after a fetch that completes and 0 on an IOException or when no URL is
 * given; onPostExecute hands that value to scheduleNotification. Scheduling requires notifications
 * to be on, enough whole days since the stored songstarttime, and no alarm already marked as
 * scheduled in AppValues. A result of 1 picks an artist from the names; a result of 0 schedules
 * without one. Both paths save songstarttime, so the day count restarts from the latest
 * scheduling.
 */
package tallavik.banclk.bestcool;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tallavik.banclk.bestcool.util.EscapeUtils;
import tallavik.banclk.bestcool.util.StorageUtils;
import tallavik.banclk.bestcool.bean.AppConfig;
import tallavik.banclk.bestcool.service.NotificationService;

public class OnlineSearchTask extends AsyncTask {
    final LocalAct localAct;

    public OnlineSearchTask(LocalAct localAct) {
        this.localAct = localAct;
    }

    /**
     * Reads the whole response body into a string, then appends each captured name, after
     * EscapeUtils.escape, to whatever songNames already holds. It returns true even when nothing
     * matches. An IOException during the connect or the read returns false before any name is
     * added.
     */
    private boolean searchFromNetwork(String string) {
        String strPattern;
        HttpURLConnection connection = null;
        try {
            Log.e("OnlineMusic", "searchFromNetwork mRequestUrl: " + string);
            connection = (HttpURLConnection) new URL(string).openConnection();
            connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; U; Android 0.5; en-us) AppleWebKit/522+ (KHTML, like Gecko) Safari/419.3 -Java");
            connection.connect();
            InputStream inputStr = connection.getInputStream();
            // The body is read in 4096-char chunks until read returns 0 or -1, and the reader
            // decodes with the platform default charset.
            StringBuilder builder = new StringBuilder(8192);
            char[] buf = new char[4096];
            InputStreamReader inputStrReader = new InputStreamReader(inputStr);
            while (true) {
                int count = inputStrReader.read(buf, 0, buf.length);
                if (count <= 0) {
                    break;
                }
                builder.append(buf, 0, count);
            }
            String result = builder.toString();
            // With listType 1, each match starts at a track rank tag and lazily captures the first
            // name element after it; any other list type captures every name element in the page.
            if (this.localAct.listType == 1) {
                strPattern = "<track rank=[\\s\\S]*?<name>([\\s\\S]*?)</name>";
            } else {
                strPattern = "<name>([\\s\\S]*?)</name>";
            }
            Matcher matcher = Pattern.compile(strPattern).matcher(result);
            while (matcher.find()) {
                localAct.songNames.add(EscapeUtils.escape(matcher.group(1)));
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // Releases the connection and its stream, after a read error too.
            if (connection != null)
                connection.disconnect();
        }
    }

    /**
     * Only the first argument is used as the URL; any further arguments are ignored, and an empty
     * array returns 0 without a network call.
     */
    public Integer runSearch(String... args) {
        if (args.length <= 0) {
            return 0;
        } else {
            Log.e("urls[0]------------>", args[0]);
            boolean status = searchFromNetwork(args[0]);
            if (!status) {
                return 0;
            }
            return 1;
        }
    }

    /**
     * Called from onPostExecute with the search result. A missing songstarttime defaults to 0,
     * which makes between the full current epoch time, so the day check passes on first use.
     */
    public void scheduleNotification(Integer result) {
        SharedPreferences sp = this.localAct.getSharedPreferences("notify", Context.MODE_PRIVATE);
        Long between = System.currentTimeMillis() - sp.getLong("songstarttime", 0);
        boolean bool = false;
        Log.e("cocoococ", bool + "");
        // whole days since the last notification was scheduled
        long day = between / AlarmManager.INTERVAL_DAY;
        Log.e("starttime====>>>", "" + sp.getLong("songstarttime", 0));
        Log.e("day======>>>", "" + day);
        Log.e("between========>>>", "" + between);
        Log.e("bool====>", bool + "");
        Log.e("Constants.SONGS_NOTIFICATION_DATE", "" + AppConfig.notificationDays);
        System.out.println((day - AppConfig.notificationDays) >= 0l);
        System.out.println((day - AppConfig.notificationDays) > 0l);
        // The alarm is scheduled only once at least AppConfig.notificationDays whole days have passed.
        // For example, between = 3 × 86400000 + 5 gives day = 3, which passes when notificationDays is
        // 3 but not when it is 4.
        boolean boolDay = ((day - AppConfig.notificationDays) >= 0l);

        // If either condition fails, nothing is scheduled and songstarttime is left as it was.
        if (AppConfig.notificationsOn == "yes" && boolDay) {
            // A null or non-1 result enters this branch, but only 0 reaches the scheduling code,
            // so any other value schedules nothing.
            if (result == null || result != 1) {
                if (result == 0) {
                    // Skipped while AppValues reports one scheduled, so only one alarm is pending at a
                    // time.
                    if (!((AppValues) this.localAct.getApplicationContext()).isNotificationScheduled()) {
                        Log.e("result==================0", "result==================0");
                        Log.e("Constants.SONGS_NOTIFICATION_TIME", "" + AppConfig.notificationHour);
                        // notifyTime is stored on LocalAct, not held locally, so the chosen time
                        // stays readable there after this call.
                        this.localAct.notifyTime = Calendar.getInstance();
                        // The alarm goes off today at that hour exactly, and a time already past
                        // fires at once.
                        this.localAct.notifyTime.set(Calendar.HOUR_OF_DAY, AppConfig.notificationHour);
                        this.localAct.notifyTime.set(Calendar.MINUTE, 0);
                        this.localAct.notifyTime.set(Calendar.SECOND, 0);
                        this.localAct.notifyTime.set(Calendar.MILLISECOND, 0);
                        android.app.AlarmManager am = (AlarmManager) this.localAct.getSystemService(Context.ALARM_SERVICE);
                        Intent i = new Intent(this.localAct, NotificationService.class);
                        this.localAct.appValues.setNotificationMode(3);
                        Log.e("mAppValues.getFlag()=============", this.localAct.appValues.getNotificationMode() + "");
                        i.setAction("tallavik.banclk.bestcool.NOTIFICATION_SERVICE");
                        // Both branches use request code 0 and the same action, so each alarm
                        // replaces any pending one from either branch.
                        PendingIntent pi = PendingIntent.getService(this.localAct, 0, i, PendingIntent.FLAG_ONE_SHOT);
                        // The alarm wakes the device at wall-clock time.
                        am.set(AlarmManager.RTC_WAKEUP, this.localAct.notifyTime.getTimeInMillis(), pi);
                        ((AppValues) this.localAct.getApplicationContext()).setNotificationScheduled(true);
                        Log.e("rinidaye", "ssssssssssssssssss");
                        // Saving the current time restarts the day count; with notificationDays 3,
                        // the next alarm needs at least three more whole days to pass.
                        SharedPreferences.Editor ed = this.localAct.getSharedPreferences("notify", Context.MODE_PRIVATE).edit();
                        ed.putLong("songstarttime", System.currentTimeMillis());
                        ed.commit();
                    }
                }
            } else {
                // The success path picks an artist from the fetched names. Any exception here is
                // only logged, leaving the artist as it was, and scheduling continues.
                try {
                    for (int i = 0; i < this.localAct.songNames.size(); i++) {
                        String string = (String) this.localAct.songNames.get(i);
                    }
                    Log.e("namename", "" + this.localAct.songNames);
                    // songCount becomes the number of names and is passed to pickName together
                    // with the list.
                    this.localAct.songCount = this.localAct.songNames.size();
                    // A non-null artist is replaced by a name picked from songNames and passed
                    // through StorageUtils.reencode; a null artist falls back to defaultArtist.
                    if (this.localAct.artist != null) {
                        this.localAct.artist = StorageUtils.reencode(this.localAct.pickName(this.localAct.songNames, this.localAct.songCount));
                    } else {
                        this.localAct.artist = this.localAct.defaultArtist;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Unlike the failure path, notifyTime is set before the scheduled check, so it is
                // updated even when no alarm follows.
                this.localAct.notifyTime = Calendar.getInstance();
                this.localAct.notifyTime.set(Calendar.HOUR_OF_DAY, AppConfig.notificationHour);
                this.localAct.notifyTime.set(Calendar.MINUTE, 0);
                this.localAct.notifyTime.set(Calendar.SECOND, 0);
                this.localAct.notifyTime.set(Calendar.MILLISECOND, 0);
                if (!((AppValues) this.localAct.getApplicationContext()).isNotificationScheduled()) {
                    AlarmManager am = (AlarmManager) this.localAct.getSystemService(Context.ALARM_SERVICE);
                    Intent i = new Intent(this.localAct, NotificationService.class);
                    i.putExtra("artist", this.localAct.artist);
                    this.localAct.appValues.setArtist(this.localAct.artist);
                    // Mode 2 marks the success path and mode 3 the failure path. The artist
                    // travels both in the intent extra and in AppValues.
                    this.localAct.appValues.setNotificationMode(2);
                    i.setAction("tallavik.banclk.bestcool.NOTIFICATION_SERVICE");
                    PendingIntent pi = PendingIntent.getService(this.localAct, 0, i, PendingIntent.FLAG_ONE_SHOT);
                    am.set(AlarmManager.RTC_WAKEUP, this.localAct.notifyTime.getTimeInMillis(), pi);
                    ((AppValues) this.localAct.getApplicationContext()).setNotificationScheduled(true);
                    // As on the failure path, the saved time restarts the day count for the next
                    // alarm.
                    SharedPreferences.Editor ed = this.localAct.getSharedPreferences("notify", Context.MODE_PRIVATE).edit();
                    ed.putLong("songstarttime", System.currentTimeMillis());
                    ed.commit();
                    Log.e("rinidaye", "ssssssssssssssssssbbbbbbbbbbbbb");
                }
            }
        }
    }

    /**
     * Runs off the UI thread and returns runSearch's Integer, 0 or 1.
     */
    @Override
    public Object doInBackground(Object[] params) {
        return runSearch((String[]) params);
    }

    /**
     * Runs on the UI thread with doInBackground's Integer, so the alarm and preference work in
     * scheduleNotification happens after the search has finished.
     */
    @Override
    public void onPostExecute(Object result) {
        scheduleNotification((Integer) result);
    }
}
