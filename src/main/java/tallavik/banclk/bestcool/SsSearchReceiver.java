/*
 * Ss counterpart of the sg request receiver: it copies url, title, album, artist and search_select
 * into Main's fields on every broadcast, then for "ss.searchurl.mini" resets the ss seek bar and,
 * when the source is "ss", cancels notification 111, sends op 6 to the music service and binds
 * PlaybackService with a PlaybackServiceConnection. Unlike the sg receiver, lyricUrl is left
 * untouched.
 */
package tallavik.banclk.bestcool;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import tallavik.banclk.bestcool.service.PlaybackService;

class SsSearchReceiver extends BroadcastReceiver {

    final Main owner;

    SsSearchReceiver(Main parent) {
        owner = parent;
    }

    public void onReceive(Context context, Intent intent) {
        // These fields are what MainSsStateReceiver passes to play once preload completes.
        owner.playUrl = intent.getExtras().getString("url");
        owner.playTitle = intent.getExtras().getString("title");
        owner.playAlbum = intent.getExtras().getString("album");
        owner.playArtist = intent.getExtras().getString("artist");
        owner.currentSource = intent.getExtras().getString("search_select");
        if (intent.getAction().equals("ss.searchurl.mini")) {
            owner.ssSeekBar.setProgress(0);
            if (owner.currentSource.equals("ss")) {
                NotificationManager mNotificationManager = (NotificationManager)owner.getSystemService(Context.NOTIFICATION_SERVICE);
                mNotificationManager.cancel(111);
                Intent stopIntent = new Intent();
                stopIntent.setAction("tallavik.banclk.bestcool.MUSIC_SERVICE");
                stopIntent.putExtra("op", 6);
                owner.startService(stopIntent);
                PlaybackService.bindService(owner, new PlaybackServiceConnection(this));
            }
        }
    }
}
