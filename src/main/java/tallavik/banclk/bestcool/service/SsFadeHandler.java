/*
 * Fades PlaybackService's shared static player in from silence through repeated message 4. Message
 * 2 releases the service's wake lock.
 */
package tallavik.banclk.bestcool.service;

import android.os.Handler;
import android.os.Message;

class SsFadeHandler extends Handler {
		
		float volume;
		
		SsFadeHandler(PlaybackService aService) {
			super();
			service = aService;
			volume = 1.0f;
		}
		
		final PlaybackService service;
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// fade the volume up
			case 4: {
				if (!service.isPlaying()) {
					volume = 0.0f;
					// The static player is silenced before play() starts it again, and the next
					// step is scheduled for 10 ms later.
					PlaybackService.player.setVolume(volume);
					service.play(service.songTitle, service.songArtist, service.songAlbum, null);
					service.fadeHandler.sendEmptyMessageDelayed(4, 10);
				} else {
					// Each step adds 0.01, about one second to reach full volume, and the value is
					// clamped to 1.0.
					volume += 0.01f;
					if (volume < 1.0f) {
						service.fadeHandler.sendEmptyMessageDelayed(4, 10);
					} else {
						volume = 1.0f;
					}
					PlaybackService.player.setVolume(volume);
				}
				break;
			}
			// release the wake lock
			case 2:
				service.wakeLock.release();
				break;
			}
		}
	}
