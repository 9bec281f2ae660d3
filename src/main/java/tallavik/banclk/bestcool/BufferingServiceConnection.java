/*
 * When the bound service connects, subscribes NetPlayer's songReceiver to six broadcast actions:
 * preload complete, load error, playback complete and three error actions. It then stops any
 * playback already running, cancels notification 111, sends the music service an op 2 request
 * followed by a stop, and starts a fresh NetPlayerLoadTask. Everything it touches is state held on
 * the NetPlayer passed in. The receiver is registered before the load task starts, so broadcasts
 * sent while loading can reach it.
 */
package tallavik.banclk.bestcool;

import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import tallavik.banclk.bestcool.service.PlaybackService;

class BufferingServiceConnection implements ServiceConnection {
    final NetPlayer player;

    BufferingServiceConnection(NetPlayer player) {
        this.player = player;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        Log.e("mBufferingStatusListener", "mBufferingStatusListener");
        IntentFilter songFilter = new IntentFilter();
        songFilter.addAction("tallavik.banclk.bestcoolstreaming_.preloadcomplete");
        songFilter.addAction("tallavik.banclk.bestcoolstreaming_.loaderror");
        songFilter.addAction("tallavik.banclk.bestcoolstreaming_playbackcomplete");
        songFilter.addAction("tallavik.banclk.bestcool.URL_ERROR");
        songFilter.addAction("tallavik.banclk.bestcool.MEDIAPLAYER_ERROR_");
        songFilter.addAction("tallavik.banclk.bestcool.ERROR_UPDATE_LOAD");
        // Each connect registers songReceiver again with a copy of the six-action filter.
        this.player.registerReceiver(this.player.songReceiver, new IntentFilter(songFilter));
        // The null check guards the static instance before isPlaying and stop are called on it.
        if (PlaybackService.instance != null && PlaybackService.instance.isPlaying()) {
            PlaybackService.instance.stop();
        }
        ((NotificationManager) this.player.getSystemService(Context.NOTIFICATION_SERVICE))
                .cancel(111);
        // The same action is first issued with op 2 through startService and then used with
        // stopService, so the op 2 request is sent before the stop.
        Intent musicServerStartIntent = new Intent();
        musicServerStartIntent.setAction("tallavik.banclk.bestcool.MUSIC_SERVICE");
        musicServerStartIntent.putExtra("op", 2);
        player.startService(musicServerStartIntent);
        musicServerStartIntent = new Intent();
        musicServerStartIntent.setAction("tallavik.banclk.bestcool.MUSIC_SERVICE");
        player.stopService(musicServerStartIntent);
        // A new task replaces whatever player.loadTask held and is run with no arguments.
        player.loadTask = new NetPlayerLoadTask(player);
        player.loadTask.execute();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }
}
