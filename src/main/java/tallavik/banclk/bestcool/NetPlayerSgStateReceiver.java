/*
 * Handles sg player status broadcasts for NetPlayer. Playback complete shows a toast and closes
 * the activity; every other action switches the buttons to the pause state, hides the progress
 * bar, starts ServiceBinder's service, binds it and restarts the progress loop. Exceptions from
 * any step are caught and dropped, so a step that throws skips the rest.
 */
package tallavik.banclk.bestcool;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import tallavik.banclk.bestcool.service.ServiceBinder;

class NetPlayerSgStateReceiver extends BroadcastReceiver {

    final NetPlayer player;

    NetPlayerSgStateReceiver(NetPlayer parent) {
        player = parent;
    }

    public void onReceive(Context context, Intent intent) {
        try {
            if (intent.getAction().equals("tallavik.banclk.bestcoolplaybackcomplete")) {
                Toast.makeText(player, "fail", Toast.LENGTH_SHORT).show();
                player.finish();
            } else {
                player.playButton.setVisibility(View.GONE);
                player.pauseButton.setVisibility(View.VISIBLE);
                player.progressBar.setVisibility(View.GONE);
                // ServiceBinder.service is used before the bind below; if it is null the exception
                // ends the handler with the buttons already switched.
                ServiceBinder.service.play();
                player.sgPaused = false;
                if (!ServiceBinder.bindService(player, player.sgConnection)) {
                    Log.e("PlayerActivity", "playback service is not connected");
                    player.sgProgressHandler.sendEmptyMessage(4);
                }
                player.updateSgDuration();
                player.scheduleSgProgress(player.updateSgProgress());
            }
        } catch (Exception e) {
        }
    }
}
