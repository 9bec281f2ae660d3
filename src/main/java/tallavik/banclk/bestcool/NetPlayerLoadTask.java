/*
 * Sends the NetPlayer's current songUrl, with an empty Bundle, to PlaybackService from a
 * background thread and returns no result. PlaybackService.instance must already be set when the
 * task runs.
 */
package tallavik.banclk.bestcool;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import tallavik.banclk.bestcool.service.PlaybackService;

class NetPlayerLoadTask extends AsyncTask<Void, Void, Void> {
    final NetPlayer player;

    NetPlayerLoadTask(NetPlayer parent) {
    	player = parent;
    }

    @Override
    protected Void doInBackground(Void... params) {
    	Bundle b=new Bundle();
		PlaybackService.instance.sendUrl(b, player.songUrl);
		Log.e("murlllll----", player.songUrl);
		return null;

    }

}
