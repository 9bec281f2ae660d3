/*
 * Starts the service's repeating progress broadcasts once its MediaPlayer has finished preparing,
 * by posting message 1 to the progress handler.
 */
package tallavik.banclk.bestcool.service;

import android.media.MediaPlayer;

class LocalPlayPreparedListener implements MediaPlayer.OnPreparedListener{

		final LocalPlayService service;
		
		LocalPlayPreparedListener(LocalPlayService aService) {
			service = aService;
		}

		@Override
		public void onPrepared(MediaPlayer mp) {
			// start the progress updates
			service.progressHandler.sendEmptyMessage(1);
			
		}
	
}
