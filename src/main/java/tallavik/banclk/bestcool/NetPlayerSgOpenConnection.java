/*
 * When the service binds, registers NetPlayer's sgReceiver for the async-open-complete and
 * playback-complete actions. It then asks the service, through the static ServiceBinder.service,
 * to open the song described by the launching intent's extras. The receiver is registered before
 * openSong is called, so a completion broadcast sent during the open can reach it.
 */
package tallavik.banclk.bestcool;

import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import tallavik.banclk.bestcool.service.ServiceBinder;

class NetPlayerSgOpenConnection implements ServiceConnection {
    final NetPlayer player;

    NetPlayerSgOpenConnection(NetPlayer player) {
        this.player = player;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        IntentFilter loadingFilter = new IntentFilter();
        loadingFilter.addAction("tallavik.banclk.bestcool.asyncopencomplete");
        loadingFilter.addAction("tallavik.banclk.bestcoolplaybackcomplete");
        this.player.registerReceiver(this.player.sgReceiver, new IntentFilter(loadingFilter));
        Bundle extras = this.player.getIntent().getExtras();
        // The intent must carry extras, because getExtras is used directly; any of the url, title,
        // artist, album or lyricurl keys that is absent gives null.
        ServiceBinder.service.openSong(extras.getString("url"), extras.getString("title"), extras.getString("artist"), extras.getString("album"), extras.getString("lyricurl"));
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }
}
