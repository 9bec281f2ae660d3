/*
 * Turns broadcast intents into SgSearchService calls: next, previous, toggle pause, pause and
 * stop. A request is recognised either by its "command" string extra or by its specific action
 * name.
 */
package tallavik.banclk.bestcool.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Used to control playback with certain intents
 */
class SgCommandReceiver extends BroadcastReceiver {

		final SgSearchService service;

		SgCommandReceiver(SgSearchService aService) {
			service = aService;
		}

        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            final String command = intent.getStringExtra("command");
            // Each branch is tested in order and only the first match runs. An intent whose
            // command is "pause" but whose action is the next action therefore skips to the next
            // track.
            if ("next".equals(command) || "tallavik.banclk.bestcool.musicservicecommand.next".equals(action)) {
            	service.playNext(true);
            } else if ("previous".equals(command) || "tallavik.banclk.bestcool.musicservicecommand.previous".equals(action)) {
            	service.playPrevious();
            } else if ("togglepause".equals(command) || "tallavik.banclk.bestcool.musicservicecommand.togglepause".equals(action)) {
                // Toggling depends on the service's current isPlaying() state.
                if (service.isPlaying()) {
                	service.pause();
                } else {
                	service.play();
                }
            } else if ("pause".equals(command) || "tallavik.banclk.bestcool.musicservicecommand.pause".equals(action)) {
            	service.pause();
            } else if ("stop".equals(command)) {
                // Stop can arrive only through the command extra. It pauses and then rewinds to
                // position 0.
                service.pause();
                service.seekTo(0);
            }
        }
}
