/*
 * Turns broadcast intents into PlaybackService calls. Each intent is logged with its action and
 * "command" extra. It then toggles, pauses, plays or stops, matching either the command string or
 * the streaming action name.
 */
package tallavik.banclk.bestcool.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Used to control playback with certain intents
 */
class SsCommandReceiver extends BroadcastReceiver {

		final PlaybackService service;

		SsCommandReceiver(PlaybackService aService) {
			service = aService;
		}

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            final String command = intent.getStringExtra("command");
            Log.e(getClass().getName(), "intent received, action: {" + action + "}" 
            		+ " command: {" + command + "}");
            if ("togglepause".equals(command) || "tallavik.banclk.bestcool.streamingmusicservicecommand.togglepause".equals(action)) {
                if (service.isPlaying()) {
                	service.pause();
                } else {
                	// Resuming calls play again with the title, artist and album stored on the
                	// service, and null as the fourth argument.
                	service.play(service.songTitle, service.songArtist, service.songAlbum, null);
                }
            } else if ("pause".equals(command) || "tallavik.banclk.bestcool.streamingmusicservicecommand.pause".equals(action)) {
            	service.pause();
            } else if ("play".equals(command) || "tallavik.banclk.bestcool.streamingmusicservicecommand.play".equals(action)) {
            	// Play uses the same stored song fields as the resume path above.
            	service.play(service.songTitle, service.songArtist, service.songAlbum, null);
            } else if ("stop".equals(command)) {
                // Stop can arrive only through the command extra. It calls stop() rather than
                // pause().
                service.stop();
            }
        }
}
