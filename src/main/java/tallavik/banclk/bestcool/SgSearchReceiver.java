/*
 * Takes a song request broadcast for Main's sg player. The extras are copied into Main's play
 * fields, currentSource and lyricUrl for every action. Only "sg.searchurl.mini" resets the sg seek
 * bar, and only when search_select is "sg" does it also cancel notification 111, send op 6 to the
 * music service and bind ServiceBinder with a MainSgOpenConnection.
 */
package tallavik.banclk.bestcool;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import tallavik.banclk.bestcool.service.ServiceBinder;

class SgSearchReceiver extends BroadcastReceiver {

    final Main owner;

    SgSearchReceiver(Main parent) {
        owner = parent;
    }

    public void onReceive(Context context, Intent intent) {
        owner.playUrl = intent.getExtras().getString("url");
        owner.playTitle = intent.getExtras().getString("title");
        owner.playAlbum = intent.getExtras().getString("album");
        owner.playArtist = intent.getExtras().getString("artist");
        owner.currentSource = intent.getExtras().getString("search_select");
        owner.lyricUrl = intent.getExtras().getString("lyricurl");
        if (intent.getAction().equals("sg.searchurl.mini")) {
            owner.sgSeekBar.setProgress(0);
            if (owner.currentSource.equals("sg")) {
                NotificationManager mNotificationManager = (NotificationManager)owner.getSystemService(Context.NOTIFICATION_SERVICE);
                mNotificationManager.cancel(111);
                Intent stopIntent = new Intent();
                stopIntent.setAction("tallavik.banclk.bestcool.MUSIC_SERVICE");
                stopIntent.putExtra("op", 6);
                owner.startService(stopIntent);
                // The connection is handed this receiver rather than Main, and the bind is issued
                // after the op 6 start request.
                ServiceBinder.bindService(owner, new MainSgOpenConnection(this));
            }
        }
    }
}
