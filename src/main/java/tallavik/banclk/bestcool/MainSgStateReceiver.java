/*
 * Handles the sg player's open and completion broadcasts for Main, comparing the action string
 * exactly; any other action changes nothing.
 */
package tallavik.banclk.bestcool;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import tallavik.banclk.bestcool.service.ServiceBinder;

class MainSgStateReceiver extends BroadcastReceiver {

    final Main owner;

    MainSgStateReceiver(Main parent) {
        owner = parent;
    }

    /**
     * An opened song starts playing and the sg refresh loop starts. A finished song stops the
     * loop, stops and unbinds the service and hides the sg views.
     */
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Playback starts only after the open has completed, and binding and the refresh loop
        // follow it.
        if (action.equals("tallavik.banclk.bestcool.asyncopencomplete")) {
            owner.sgProgress.setVisibility(View.GONE);
            owner.sgPlayButton.setVisibility(View.GONE);
            owner.sgPauseButton.setVisibility(View.VISIBLE);
            ServiceBinder.service.play();
            owner.sgPaused = false;
            ServiceBinder.bindService(owner, owner.sgConnection);
            owner.updateSgDuration();
            // refreshSgProgress returns the delay until the next refresh, which scheduleSgProgress
            // then schedules.
            owner.scheduleSgProgress(owner.refreshSgProgress());
        } else if (action.equals("tallavik.banclk.bestcoolplaybackcomplete")) {
            // Removing the pending message 3 ends the loop, since the handler reschedules itself
            // only on that message.
            owner.sgHandler.removeMessages(3);
            // Stopping is skipped when no service is set, but the views are hidden either way.
            if (ServiceBinder.service != null)
                ServiceBinder.service.stop();
            ServiceBinder.unbindService(owner);
            owner.sgProgress.setVisibility(View.GONE);
            Main.sgFullLayout.setVisibility(View.GONE);
        }
    }
}
