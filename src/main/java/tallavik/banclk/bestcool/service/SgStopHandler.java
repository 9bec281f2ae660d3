package tallavik.banclk.bestcool.service;

import android.os.Handler;
import android.os.Message;

class SgStopHandler extends Handler {
		final SgSearchService service;
		
		SgStopHandler(SgSearchService aService) {
			super();
			service = aService;
		}
		
		@Override
		public void handleMessage(Message msg) {
			// check again to make sure nothing is
			// playing right now and no track-ended message is pending
			if (!service.isPlaying() && !service.resumeAfterCall && 
					!service.preparing && 
					!service.playbackHandler.hasMessages(1)) {
				// stopSelf(startId) stops the service only if startId is the latest start request.
				// A newer start keeps the service running.
				service.releasePlayer(true);
				service.stopSelf(service.startId);
			}
		}
	}
