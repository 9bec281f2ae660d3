/*
 * Broadcasts the local player's current position while the service is playing, driven by message 1
 * reposting itself.
 */
package tallavik.banclk.bestcool.service;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

class ProgressHandler extends Handler {

		final LocalPlayService service;
		
		final Intent progressIntent;
		
		ProgressHandler(LocalPlayService aService, Intent anIntent) {
			super();
			service = aService;
			progressIntent=anIntent;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// progress update
			if (msg.what == 1) {
				// broadcast the current position only while playing
				if (service.playState == 1) {
					service.seekProgress = LocalPlayService.mediaPlayer.getCurrentPosition();
					progressIntent.putExtra("currentTime", service.seekProgress);
					service.sendBroadcast(progressIntent);
				}
				// The message is reposted every 600 ms even when playback is paused. While paused,
				// the loop keeps running but sends nothing.
				service.progressHandler.sendEmptyMessageDelayed(1, 600);
			}
		}
	}
