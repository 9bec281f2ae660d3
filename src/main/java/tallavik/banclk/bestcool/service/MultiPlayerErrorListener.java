/*
 * Handles MediaPlayer errors for a MultiPlayer. If the media server died, it replaces the player
 * and posts message 3 after two seconds. Any other error is only logged.
 */
package tallavik.banclk.bestcool.service;

import android.media.MediaPlayer;
import android.os.PowerManager;
import android.util.Log;

class MultiPlayerErrorListener implements MediaPlayer.OnErrorListener {

	final MultiPlayer owner;
	
	MultiPlayerErrorListener(MultiPlayer aPlayer) {
		owner = aPlayer;
	}
	
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		switch (what) {
		case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
			owner.prepared = false;
			owner.mediaPlayer.release();
			// The released player can no longer be used, so a fresh one is created with a partial
			// wake lock, and prepared stays false until it is set up again.
			owner.mediaPlayer = new MediaPlayer();
			owner.mediaPlayer.setWakeMode(owner.service, PowerManager.PARTIAL_WAKE_LOCK);
			// report the dead server to the playback handler
			owner.handler.sendMessageDelayed(owner.handler.obtainMessage(3), 2000);
			// Returning true marks the error as handled, so MediaPlayer skips the completion
			// listener. The false returned below lets that listener run.
			return true;
		default:
			Log.d("MultiPlayer", "Error: " + what + "," + extra);
			break;
		}
		return false;
	}
}
