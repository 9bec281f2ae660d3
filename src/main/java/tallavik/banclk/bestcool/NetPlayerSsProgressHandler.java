package tallavik.banclk.bestcool;

import android.os.Handler;
import android.os.Message;

class NetPlayerSsProgressHandler extends Handler {
    final NetPlayer player;
    NetPlayerSsProgressHandler(NetPlayer nplr) {
    	player = nplr;
    }

    @Override
    public void handleMessage(Message nmsg) {
    	// Message 1 refreshes search progress and reschedules with the value that update returns.
    	switch (nmsg.what) {
    	case 1:
    		long next = player.updateSearchProgress();
            player.scheduleProgress(next);
    		break;
    	}
    
    }

}
