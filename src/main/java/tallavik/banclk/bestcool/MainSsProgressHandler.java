/*
 * Runs the ss progress loop on Main's thread: message 1 refreshes the progress display and
 * schedules the next tick with the delay that refreshSsProgress returns, while message 2 only
 * marks Main as paused.
 */
package tallavik.banclk.bestcool;

import android.os.Handler;
import android.os.Message;

class MainSsProgressHandler extends Handler {

    final Main owner;

    MainSsProgressHandler(Main parent) {
        owner = parent;
    }

    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                long next = owner.refreshSsProgress();
                owner.scheduleSsProgress(next);
                break;

            case 2:
                owner.paused = true;
                break;

            default:
                break;
        }
    }
}
