/*
 * Relays playback broadcasts into Main: a metadata change on either player (sg or streaming ss)
 * refreshes that player's duration and schedules its progress update with delay 1, while
 * play-progress and loading-data broadcasts store their float extras in progressFraction and
 * bufferFraction. The checks are independent ifs, and each action string matches at most one of
 * them.
 */
package tallavik.banclk.bestcool;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

class MetaChangedReceiver extends BroadcastReceiver {

    final Main owner;

    MetaChangedReceiver(Main parent) {
        owner = parent;
    }

    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.e("mini.action", action);
        if (action.equals("tallavik.banclk.bestcoolmetachanged")) {
            owner.updateSgDuration();
            owner.scheduleSgProgress(1L);
        }

        if (action.equals("tallavik.banclk.bestcoolstreaming_metachanged")) {
            owner.updateSsDuration();
            owner.scheduleSsProgress(1L);
        }

        if (action.equals("tallavik.banclk.bestcoolstreaming_.playprogress")) {
            owner.progressFraction = intent.getExtras().getFloat("play_progress");
            Log.e("play_progress======", intent.getExtras().getFloat("play_progress") + "");
        }

        if (action.equals("tallavik.banclk.bestcoolstreaming_.loadingdata")) {
            owner.bufferFraction = intent.getExtras().getFloat("load_progress");
        }
    }
}
