/*
 * On a "mediaplayer.error" broadcast, shuts down Main's sg player: stops and unbinds the
 * ServiceBinder service, shows a toast, drops pending message 3 on sgHandler and hides the sg
 * progress view and full layout. Other actions are only logged.
 */
package tallavik.banclk.bestcool;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import tallavik.banclk.bestcool.service.ServiceBinder;

class MediaErrorReceiver extends BroadcastReceiver {

    final Main owner;

    MediaErrorReceiver(Main parent) {
        owner = parent;
    }

    public void onReceive(Context context, Intent intent) {
        Log.e("sgStatusListener===========>>>>", "sgStatusListener");
        if (intent.getAction().equals("mediaplayer.error")) {
            Log.e("mediaplayer.error======>", "mediaplayer.error");
            // The null check covers a broadcast arriving while no service is held.
            if (ServiceBinder.service != null)
                ServiceBinder.service.stop();
            Toast.makeText(owner, "Error initializing the MediaPlayer", Toast.LENGTH_SHORT).show();
            ServiceBinder.unbindService(owner);
            owner.sgHandler.removeMessages(3);
            owner.sgProgress.setVisibility(View.GONE);
            Main.sgFullLayout.setVisibility(View.GONE);
        }
    }
}
