/*
 * Drives Main's sg progress loop: each message 3 refreshes progress and schedules the next after
 * the delay refreshSgProgress returns, until message 3 is removed.
 */
package tallavik.banclk.bestcool;

import android.os.Handler;
import android.os.Message;

class MainSgProgressHandler extends Handler {

    final Main owner;

    MainSgProgressHandler(Main parent) {
        owner = parent;
    }

    @Override
    public void handleMessage(Message msg) {
        // Message 3 refreshes the sg progress and reschedules itself.
        if (msg.what == 3) {
            owner.scheduleSgProgress(owner.refreshSgProgress());
        }
    }
}
