/*
 * When the service is streaming and a track completes, holds a 30-second wake lock and broadcasts
 * the streaming playback-complete action. When it is not streaming, completion is ignored.
 */
package tallavik.banclk.bestcool.service;

import android.content.Intent;
import android.media.MediaPlayer;

class StreamCompletionListener implements MediaPlayer.OnCompletionListener {

	final StreamingPlayer owner;
	
	StreamCompletionListener(StreamingPlayer aPlayer) {
		owner = aPlayer;
	}
	
	@Override
	public void onCompletion(MediaPlayer mp) {
		if (owner.service.streaming) {
			owner.service.wakeLock.acquire(30000);
			Intent intent = new Intent("tallavik.banclk.bestcoolstreaming_playbackcomplete");
			owner.service.sendBroadcast(intent);
		}
	}
}
