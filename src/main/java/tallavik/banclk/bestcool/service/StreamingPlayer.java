/*
 * Wraps one MediaPlayer for PlaybackService and gates most calls on the prepared flag, so duration
 * and position answer -1 and start, pause and seekTo do nothing until open has succeeded. open
 * resets the player, sets the path and prepares synchronously, and sets prepared only at the end.
 * stop and release both clear prepared. The wake mode keeps the CPU running while the player
 * plays, and the end of a song goes to StreamCompletionListener.
 */
package tallavik.banclk.bestcool.service;

import android.media.MediaPlayer;
import android.os.PowerManager;

import java.io.IOException;

/**
 * The MediaPlayer of PlaybackService. prepared is true from a successful open until the next stop.
 */
class StreamingPlayer {

	final PlaybackService service;

	MediaPlayer mediaPlayer;

	boolean prepared;

	StreamingPlayer(PlaybackService aService) {
		service = aService;
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setWakeMode(service, PowerManager.PARTIAL_WAKE_LOCK);
		mediaPlayer.setOnCompletionListener(new StreamCompletionListener(this));
	}

	/**
	 * Opens a local file synchronously. On failure the player is left reset.
	 */
	void open(String path) throws IOException {
		// Cleared before anything can throw, so a setDataSource or prepare failure leaves prepared
		// false.
		prepared = false;
		mediaPlayer.reset();
		mediaPlayer.setDataSource(path);
		mediaPlayer.prepare();
		prepared = true;
	}

	void start() {
		if (prepared) {
			mediaPlayer.start();
		}
	}

	void pause() {
		if (isPlaying()) {
			mediaPlayer.pause();
		}
	}

	void stop() {
		prepared = false;
		mediaPlayer.reset();
	}

	boolean isPlaying() {
		return prepared && mediaPlayer.isPlaying();
	}

	long getDuration() {
		return prepared ? mediaPlayer.getDuration() : -1;
	}

	long getPosition() {
		return prepared ? mediaPlayer.getCurrentPosition() : -1;
	}

	void seekTo(int msec) {
		if (prepared) {
			mediaPlayer.seekTo(msec);
		}
	}

	void setVolume(float volume) {
		mediaPlayer.setVolume(volume, volume);
	}

	void release() {
		prepared = false;
		mediaPlayer.release();
	}
}
