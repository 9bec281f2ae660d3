/*
 * At the end of a track, cancels notification 100 and posts messages 1 and 2 to the owning
 * MultiPlayer's handler.
 */
package tallavik.banclk.bestcool.service;

import android.app.NotificationManager;
import android.media.MediaPlayer;

class MultiPlayerCompletionListener implements MediaPlayer.OnCompletionListener {

	final MultiPlayer owner;
	
	MultiPlayerCompletionListener(MultiPlayer aPlayer) {
		owner = aPlayer;
	}
	
	@Override
	public void onCompletion(MediaPlayer mp) {
		((NotificationManager)owner.service.getSystemService(owner.service.NOTIFICATION_SERVICE)).cancel(100);
		// The wake lock times out after 30,000 ms, so the device stays awake while the two queued
		// messages are handled.
		owner.service.wakeLock.acquire(30000);
		// track ended, then release the wake lock
		owner.handler.sendEmptyMessage(1);
		owner.handler.sendEmptyMessage(2);
	}
}
