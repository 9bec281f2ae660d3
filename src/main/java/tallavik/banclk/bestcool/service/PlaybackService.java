/*
 * Downloads a URL over HTTP into a temp file in the cache directory on a new thread, and
 * broadcasts load progress, completion or error. play opens the last completed file in the static
 * StreamingPlayer. While streaming is set, a tick on the main thread broadcasts the playback
 * fraction every second. onCreate publishes instance and player and registers the command
 * receiver, and onDestroy undoes all of that. The static helpers start and bind the service and
 * keep one connection per context.
 */
package tallavik.banclk.bestcool.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

/**
 * The "ss" streaming service. sendUrl loads a stream into a cache file in the background and
 * reports on broadcasts; play then plays the loaded file. One instance at a time, reached through
 * the static instance.
 */
public class PlaybackService extends Service {

	/**
	 * Non-null only between onCreate and onDestroy.
	 */
	public static PlaybackService instance;

	public static StreamingPlayer player;

	/**
	 * Keyed by the bound Context, as in ServiceBinder.
	 */
	private static HashMap connections = new HashMap();

	String songTitle, songArtist, songAlbum;

	Handler fadeHandler = new SsFadeHandler(this);

	PowerManager.WakeLock wakeLock;

	/**
	 * Set by play and cleared by stop and onDestroy; progressTick reposts itself only while it is
	 * true.
	 */
	boolean streaming;

	/**
	 * The file of the last complete load, played by play with a url.
	 */
	private File loadedFile;

	private BroadcastReceiver commandReceiver = new SsCommandReceiver(this);

	/**
	 * Created during service construction, so the handler runs its ticks on the main thread.
	 */
	private final Handler progressHandler = new Handler();

	private final Runnable progressTick = new Runnable() {
		@Override
		public void run() {
			// Only a playing player with a positive duration is reported, which also keeps -1 or 0
			// out of the division; 30000 of 120000 ms sends 0.25.
			if (player != null && player.isPlaying() && player.getDuration() > 0) {
				Intent intent = new Intent("tallavik.banclk.bestcoolstreaming_.playprogress");
				intent.putExtra("play_progress", (float) player.getPosition() / player.getDuration());
				sendBroadcast(intent);
			}
			if (streaming) {
				progressHandler.postDelayed(this, 1000);
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		// The Binder carries no methods; clients reach the service through the static instance.
		return new Binder();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		player = new StreamingPlayer(this);
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
		IntentFilter filter = new IntentFilter();
		filter.addAction("tallavik.banclk.bestcool.streamingmusicservicecommand.togglepause");
		filter.addAction("tallavik.banclk.bestcool.streamingmusicservicecommand.pause");
		filter.addAction("tallavik.banclk.bestcool.streamingmusicservicecommand.play");
		registerReceiver(commandReceiver, filter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(commandReceiver);
		streaming = false;
		progressHandler.removeCallbacks(progressTick);
		fadeHandler.removeCallbacksAndMessages(null);
		player.release();
		player = null;
		instance = null;
	}

	/**
	 * Starts the service and binds the context to it. The connection is kept per context for
	 * unbindService.
	 */
	public static boolean bindService(Context context, ServiceConnection callback) {
		// Binding with flags 0 does not create the service, so startService creates it first and
		// keeps it alive after the last unbind.
		context.startService(new Intent(context, PlaybackService.class));
		// A second bind from the same context replaces the stored connection, and only that latest
		// one gets unbound.
		connections.put(context, callback);
		return context.bindService((new Intent()).setClass(context, PlaybackService.class), callback, 0);
	}

	/**
	 * Unbinding a context that was never bound does nothing.
	 */
	public static void unbindService(Context context) {
		// remove returns and forgets the connection in one step, so a repeated unbind finds null
		// and does nothing.
		ServiceConnection callback = (ServiceConnection) connections.remove(context);
		if (callback != null) {
			context.unbindService(callback);
		}
	}

	/**
	 * Loads url in a background thread. The bundle is not read.
	 */
	public void sendUrl(Bundle bundle, final String url) {
		// Each call starts its own thread, so loads can overlap, and whichever completes last
		// becomes loadedFile.
		new Thread() {
			@Override
			public void run() {
				load(url);
			}
		}.start();
	}

	private void load(String url) {
		HttpURLConnection conn;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
		} catch (MalformedURLException e) {
			sendBroadcast(new Intent("tallavik.banclk.bestcool.URL_ERROR"));
			return;
		} catch (IOException e) {
			sendBroadcast(new Intent("tallavik.banclk.bestcoolstreaming_.loaderror"));
			return;
		}
		InputStream in = null;
		OutputStream out = null;
		try {
			File file = File.createTempFile("stream", ".mp3", getCacheDir());
			in = conn.getInputStream();
			out = new FileOutputStream(file);
			// The length is -1 when the server doesn't give one, and progress is then sent as 0;
			// otherwise 32768 of 131072 bytes sends 0.25.
			int total = conn.getContentLength();
			int loaded = 0;
			byte[] buffer = new byte[16384];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
				loaded += n;
				Intent intent = new Intent("tallavik.banclk.bestcoolstreaming_.loadingdata");
				intent.putExtra("load_progress", total > 0 ? (float) loaded / total : 0f);
				sendBroadcast(intent);
			}
			// The file is closed before it is published so play opens complete data, and out is
			// nulled so finally won't close it again.
			out.close();
			out = null;
			// Only one completed download is kept: the previous file is deleted once a new one
			// finishes.
			if (loadedFile != null) {
				loadedFile.delete();
			}
			loadedFile = file;
			sendBroadcast(new Intent("tallavik.banclk.bestcoolstreaming_.preloadcomplete"));
		} catch (IOException e) {
			Log.e("PlaybackService", "load failed: " + e);
			sendBroadcast(new Intent("tallavik.banclk.bestcoolstreaming_.loaderror"));
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
			}
			conn.disconnect();
		}
	}

	/**
	 * With a url, plays the loaded stream under the given names; without one, resumes.
	 */
	public void play(String title, String artist, String album, String url) {
		if (url == null) {
			player.start();
			return;
		}
		songTitle = title;
		songArtist = artist;
		songAlbum = album;
		try {
			// If play comes before any load has completed, it broadcasts the player error action
			// after the names were already updated, and it does not start the tick.
			if (loadedFile == null) {
				throw new IOException("nothing loaded");
			}
			player.open(loadedFile.getAbsolutePath());
		} catch (Exception e) {
			Log.e("PlaybackService", "open failed: " + e);
			sendBroadcast(new Intent("tallavik.banclk.bestcool.MEDIAPLAYER_ERROR_"));
			return;
		}
		player.start();
		streaming = true;
		sendBroadcast(new Intent("tallavik.banclk.bestcoolstreaming_metachanged"));
		// Removing first keeps a single tick chain when play is called again while one is pending.
		progressHandler.removeCallbacks(progressTick);
		progressHandler.postDelayed(progressTick, 1000);
	}

	public void pause() {
		player.pause();
	}

	public void stop() {
		streaming = false;
		progressHandler.removeCallbacks(progressTick);
		player.stop();
	}

	public boolean isPlaying() {
		return player.isPlaying();
	}

	/**
	 * In ms, -1 while nothing is open.
	 */
	public long getDuration() {
		return player.getDuration();
	}

	/**
	 * In ms, -1 while nothing is open.
	 */
	public long getPosition() {
		return player.getPosition();
	}

	public void seekTo(int msec) {
		player.seekTo(msec);
	}

	public void release() {
		// Only stops; the player itself is released in onDestroy.
		stop();
	}

	public void shutdown() {
		stop();
		// stopSelf ends the started state, and the service is destroyed once no client is still
		// bound.
		stopSelf();
	}
}
