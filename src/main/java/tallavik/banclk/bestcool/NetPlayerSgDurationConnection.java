/*
 * Service connection that refreshes NetPlayer's song duration through updateSgDuration as soon as
 * the playback service binds. A disconnect is ignored, so nothing on the player is reset.
 */
package tallavik.banclk.bestcool;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

class NetPlayerSgDurationConnection implements ServiceConnection {
    final NetPlayer player;

    NetPlayerSgDurationConnection(NetPlayer player) {
        this.player = player;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The duration is only known once the service is bound.
        this.player.updateSgDuration();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }
}
