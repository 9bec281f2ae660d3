package tallavik.banclk.bestcool.service;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.PowerManager;

import java.io.IOException;

/**
 * The MediaPlayer of SgSearchService. prepared is true once a data source is set and its
 * asynchronous prepare has started, until the next stop.
 */
class MultiPlayer {

	final SgSearchService service;

	final Handler handler;

	boolean prepared;

	MediaPlayer mediaPlayer;

	MultiPlayer(SgSearchService aService) {
		service = aService;
		handler = service.playbackHandler;
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setWakeMode(service, PowerManager.PARTIAL_WAKE_LOCK);
	}

	/**
	 * The listeners are set on every open, since the error listener may have swapped the player.
	 */
	void setDataSourceAsync(String url) throws IOException {
		prepared = false;
		mediaPlayer.reset();
		mediaPlayer.setOnPreparedListener(new MultiPlayerPreparedListener(this));
		mediaPlayer.setOnCompletionListener(new MultiPlayerCompletionListener(this));
		mediaPlayer.setOnErrorListener(new MultiPlayerErrorListener(this));
		mediaPlayer.setDataSource(url);
		mediaPlayer.prepareAsync();
		prepared = true;
	}

	void setVolume(float volume) {
		mediaPlayer.setVolume(volume, volume);
	}
}
