/*
 * Handler that keeps NetPlayer's song progress loop running: message 3 refreshes the progress,
 * then schedules the next refresh with the value updateSgProgress returned.
 */
package tallavik.banclk.bestcool;

import android.os.Handler;
import android.os.Message;

class NetPlayerSgProgressHandler extends Handler {
    final NetPlayer player;

    NetPlayerSgProgressHandler(NetPlayer player) {
        this.player = player;
    }

    @Override
    public void handleMessage(Message msg) {
        long next;
        switch (msg.what) {
            case 3:
                next = this.player.updateSgProgress();
                this.player.scheduleSgProgress(next);
                return;
            // Any other message code is dropped without effect.
            default:
                return;
        }
    }
}
