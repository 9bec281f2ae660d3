package tallavik.banclk.bestcool.service;

import android.content.Context;
import android.media.AudioManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

class SgPhoneStateListener extends PhoneStateListener {

		final SgSearchService service;
		
		SgPhoneStateListener(SgSearchService aService) {
			service = aService;
		}

		@Override
		public void onCallStateChanged(int state, String ignored) {
			if (state == TelephonyManager.CALL_STATE_RINGING) {
				AudioManager am = (AudioManager)service.getSystemService(Context.AUDIO_SERVICE);
				int ringvolume = am.getStreamVolume(AudioManager.STREAM_RING);
				// With the ringer silent, playback continues. Only an audible ring pauses it.
				if (ringvolume > 0) {
					// The OR keeps an earlier true. When ringing is followed by off-hook, the
					// second check sees playback already paused but still resumes later.
					service.resumeAfterCall = service.isPlaying() || service.resumeAfterCall;
					service.pause();
				}
			} else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
				// pause the music while a conversation is in progress
				service.resumeAfterCall = service.isPlaying() || service.resumeAfterCall;
				service.pause();
			} else if (state == TelephonyManager.CALL_STATE_IDLE) {
				// start playing again
				if (service.resumeAfterCall) {
					// resume playback only if music was playing
					// when the call came in
					service.resume();
					// Cleared so that a later idle state does not resume playback a second time.
					service.resumeAfterCall = false;
				}
			}
		}
	}
