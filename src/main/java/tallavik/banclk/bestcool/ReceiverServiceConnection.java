/*
 * Once the service binds, registers the owner's playbackReceiver for the async-open-complete and
 * playback-complete actions, using a copy of the filter built here; disconnection does nothing.
 */
package tallavik.banclk.bestcool;

import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;

class ReceiverServiceConnection implements ServiceConnection {

    final SearchUrlReceiver host;

    ReceiverServiceConnection(SearchUrlReceiver host) {

        this.host = host;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("tallavik.banclk.bestcool.asyncopencomplete");
        intentFilter.addAction("tallavik.banclk.bestcoolplaybackcomplete");
        // The receiver is registered through host.owner, so it must later be unregistered through
        // that same context.
        host.owner
                .registerReceiver(host.owner.playbackReceiver,
                        new IntentFilter(intentFilter));

    }

    @Override
    public void onServiceDisconnected(ComponentName name) {

    }
}
