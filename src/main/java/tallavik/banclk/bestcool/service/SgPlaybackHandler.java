/*
 * Runs SgSearchService playback steps on the handler's thread. Message 1 handles the end of a
 * track by repeating it, advancing or announcing completion. Message 4 fades the volume in.
 * Message 2 releases the wake lock.
 */
package tallavik.banclk.bestcool.service;

import android.os.Handler;
import android.os.Message;

class SgPlaybackHandler extends Handler {
		
		final SgSearchService service;
		
		float volume;
		
		SgPlaybackHandler(SgSearchService aService) {
			super();
			service = aService;
			volume = 1.0f;
		}
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// track ended
			case 1:
				// repeat the current song
				if (service.repeatMode == 1) {
					service.seekTo(0);
					service.play();
				} else if (service.hasNext) {
					service.playNext(false);
				} else {				
					service.notifyChange("tallavik.banclk.bestcoolplaybackcomplete");
					// Completion is broadcast only when repeat mode is not 1 and there is no next
					// track.
					service.playbackCompleted = false;
				}
				break;
			// fade the volume up
			case 4: {
				if (!service.isPlaying()) {
					// If playback is stopped, it restarts at zero volume and the fade loop begins.
					volume = 0.0f;
					service.player.setVolume(volume);
					service.play();
					service.playbackHandler.sendEmptyMessageDelayed(4, 10);
				} else {
					volume += 0.01f;
					// The volume rises 0.01 every 10 ms, so a full fade takes about 100 steps, or
					// roughly one second. Float rounding may overshoot 1.0, which the clamp below
					// corrects.
					if (volume < 1.0f) {
						service.playbackHandler.sendEmptyMessageDelayed(4, 10);
					} else {
						volume = 1.0f;
					}
					service.player.setVolume(volume);
				}
				break;
			}
			// media server died
			case 3: {
				if (service.playbackCompleted) {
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
