/*
 * When the player finishes preparing, tells the owning service by sending the async-open-complete
 * notification.
 */
package tallavik.banclk.bestcool.service;

import android.media.MediaPlayer;

class MultiPlayerPreparedListener implements MediaPlayer.OnPreparedListener {

		final MultiPlayer owner;
		
		MultiPlayerPreparedListener(MultiPlayer aPlayer) {
			owner = aPlayer;
		}
	
		@Override
		public void onPrepared(MediaPlayer mp) {
			owner.service.notifyChange("tallavik.banclk.bestcool.asyncopencomplete");
		}
	}
