/*
 * Refreshes Main's sg duration as soon as the service connects; disconnection is ignored.
 */
package tallavik.banclk.bestcool;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

class MainSgDurationConnection implements ServiceConnection {

    final Main owner;

    MainSgDurationConnection(Main parent) {
        owner = parent;
    }

    public void onServiceConnected(ComponentName classname, IBinder obj) {
        owner.updateSgDuration();
    }

    public void onServiceDisconnected(ComponentName classname) {
    }
}
