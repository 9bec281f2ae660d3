/*
 * Any broadcast it receives, whatever its action, posts an empty message with what 0 to
 * DownLoadManager's handler, so the follow-up work runs on that handler's thread and not inside
 * onReceive.
 */
package tallavik.banclk.bestcool;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class MediaUnmountReceiver extends BroadcastReceiver {
    final DownLoadManager manager;

    MediaUnmountReceiver(DownLoadManager manager) {
        this.manager = manager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        this.manager.handler.sendEmptyMessage(0);
    }

}
