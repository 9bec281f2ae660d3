/*
 * Service connection for NetPlayer's search playback: once the service binds, it refreshes the
 * search duration through updateSearchDuration, and disconnects are ignored.
 */
package tallavik.banclk.bestcool;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

class NetPlayerSsDurationConnection implements ServiceConnection {
    final NetPlayer player;

    NetPlayerSsDurationConnection(NetPlayer player) {
        this.player = player;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        this.player.updateSearchDuration();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }
}
