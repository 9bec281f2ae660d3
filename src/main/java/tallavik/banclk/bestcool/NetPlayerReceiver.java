/*
 * Relays playback broadcasts into NetPlayer: a metadata change refreshes the sg or search duration
 * and schedules the matching progress update with delay 1, and play-progress and loading-data
 * broadcasts store their float extras in searchProgressFraction and searchBufferFraction.
 */
package tallavik.banclk.bestcool;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

class NetPlayerReceiver extends BroadcastReceiver {

    final NetPlayer player;

    NetPlayerReceiver(NetPlayer parent) {
        player = parent;
    }

    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.e("action==========>>>", action);

        if (action.equals("tallavik.banclk.bestcoolmetachanged")) {
            player.updateSgDuration();
            player.scheduleSgProgress(1L);
        }

        if (action.equals("tallavik.banclk.bestcoolstreaming_metachanged")) {
            player.updateSearchDuration();
            player.scheduleProgress(1L);
        }

        if (action.equals("tallavik.banclk.bestcoolstreaming_.playprogress")) {
            // getExtras is read without a null check, so these broadcasts must carry their extras.
            player.searchProgressFraction = intent.getExtras().getFloat("play_progress");
            Log.e("play_progress======", intent.getExtras().getFloat("play_progress") + "");
        }

        if (action.equals("tallavik.banclk.bestcoolstreaming_.loadingdata")) {
            player.searchBufferFraction = intent.getExtras().getFloat("load_progress");
        }
    }
}
