/*
 * Remembers the "path" extra of a start as a File, registers its HotNotificationReceiver for the
 * list action and then broadcasts that same action. A start without a path registers nothing.
 * onDestroy unregisters only when file is set, which pairs it with the starts that registered.
 */
package tallavik.banclk.bestcool.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

import java.io.File;

public class HotNotificationService extends Service {
    private BroadcastReceiver notifyReceiver = new HotNotificationReceiver(this);
    public static String notifyAction = "tallavik.banclk.bestcool.notifyReceiver";
    public static int commandOne = 1;
    public static int commandTwo = 2;
    File file;
    String path;


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // file is set by the starts that registered the receiver.
        if (file != null) unregisterReceiver(notifyReceiver);
        super.onDestroy();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        // Every start intent needs an extras bundle; a null bundle throws here, before the path
        // check.
        path = intent.getExtras().getString("path");

        if (path != null) {
            file = new File(path);
            IntentFilter commandFilter = new IntentFilter();
            commandFilter.addAction("tallavik.banclk.bestcool.list");
            // Registration comes before the broadcast, so the receiver is already listening when
            // the list intent goes out.
            registerReceiver(notifyReceiver, new IntentFilter(commandFilter));

            Intent listIntent = new Intent();
            listIntent.setAction("tallavik.banclk.bestcool.list");
            sendBroadcast(listIntent);
            Log.e("startpath", path);
        }
    }
}
