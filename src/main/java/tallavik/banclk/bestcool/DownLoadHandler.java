/*
 * Handler that answers every message, whatever its what value, by refreshing DownLoadManager's
 * list with the adapter's current item count.
 */
package tallavik.banclk.bestcool;

import android.os.Handler;
import android.os.Message;

class DownLoadHandler extends Handler {
    final DownLoadManager downLoadManager;

    DownLoadHandler(DownLoadManager manager) {
        this.downLoadManager = manager;
    }

    @Override
    public void handleMessage(Message message) {
        this.downLoadManager.refreshList(downLoadManager.adapter.getCount());
    }
}
