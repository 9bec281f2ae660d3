/*
 * Runs a repeating progress loop. Each message whose what is 1 updates the player's search
 * progress and passes the returned value to scheduleProgress. Other messages are ignored.
 */
package tallavik.banclk.bestcool;

import android.os.Handler;
import android.os.Message;

class NetPlayerSsProgressHandler extends Handler {
    final NetPlayer player;
    NetPlayerSsProgressHandler(NetPlayer parent) {
    	player = parent;
    }

    @Override
    public void handleMessage(Message msg) {
    	switch (msg.what) {
    	case 1:
    		long next = player.updateSearchProgress();
            player.scheduleProgress(next);
    		break;
    	}
    
    }

}
