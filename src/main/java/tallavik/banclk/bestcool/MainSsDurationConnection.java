package tallavik.banclk.bestcool;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

class MainSsDurationConnection implements ServiceConnection {

    final Main owner;

    MainSsDurationConnection(Main parent) {
        owner = parent;
    }

    /**
     * Once bound, refreshes the ss duration. Disconnection leaves the screen as it is.
     */
    public void onServiceConnected(ComponentName classname, IBinder obj) {
        owner.updateSsDuration();
    }

    public void onServiceDisconnected(ComponentName classname) {
    }
}
