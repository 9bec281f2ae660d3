package tallavik.banclk.bestcool.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

/**
 * The "sg" service: plays one song straight from its URL. Clients reach it as
 * ServiceBinder.service through LocalBinder.
 */
public class SgSearchService extends Service {

	MultiPlayer player;

	Handler playbackHandler = new SgPlaybackHandler(this);

	PowerManager.WakeLock wakeLock;

	int repeatMode;

	boolean hasNext, playbackCompleted, resumeAfterCall, preparing;

	int startId;

	private Handler stopHandler = new SgStopHandler(this);

	private BroadcastReceiver commandReceiver = new SgCommandReceiver(this);

	private PhoneStateListener phoneStateListener = new SgPhoneStateListener(this);

	@Override
	public IBinder onBind(Intent intent) {
		stopHandler.removeCallbacksAndMessages(null);
		return new LocalBinder(this);
	}

	@Override
	public void onRebind(Intent intent) {
		stopHandler.removeCallbacksAndMessages(null);
	}

	/**
	 * Once the last client leaves, the service stops itself after a minute unless it plays.
	 */
	@Override
	public boolean onUnbind(Intent intent) {
		stopHandler.sendEmptyMessageDelayed(1, 60000);
		return true;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		player = new MultiPlayer(this);
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
		IntentFilter filter = new IntentFilter();
		filter.addAction("tallavik.banclk.bestcool.musicservicecommand.next");
		filter.addAction("tallavik.banclk.bestcool.musicservicecommand.previous");
		filter.addAction("tallavik.banclk.bestcool.musicservicecommand.togglepause");
		filter.addAction("tallavik.banclk.bestcool.musicservicecommand.pause");
		registerReceiver(commandReceiver, filter);
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		tm.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		this.startId = startId;
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		tm.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		unregisterReceiver(commandReceiver);
		stopHandler.removeCallbacksAndMessages(null);
		playbackHandler.removeCallbacksAndMessages(null);
		releasePlayer(true);
		player.mediaPlayer.release();
	}

	/**
	 * Opens url asynchronously; MultiPlayerPreparedListener reports the end of the prepare. A
	 * failed open is reported as "mediaplayer.error".
	 */
	public void openSong(String url, String title, String artist, String album, String lyricUrl) {
		preparing = true;
		try {
			player.setDataSourceAsync(url);
		} catch (Exception e) {
			Log.e("SgSearchService", "open failed: " + e);
			preparing = false;
			player.prepared = false;
			notifyChange("mediaplayer.error");
		}
	}

	public void notifyChange(String what) {
		sendBroadcast(new Intent(what));
	}

	public void play() {
		if (player.prepared) {
			preparing = false;
			player.mediaPlayer.start();
		}
	}

	public void pause() {
		if (isPlaying()) {
			player.mediaPlayer.pause();
		}
	}

	public void stop() {
		preparing = false;
		player.prepared = false;
		player.mediaPlayer.reset();
	}

	public boolean isPlaying() {
		return player.prepared && player.mediaPlayer.isPlaying();
	}

	/**
	 * In ms, -1 while nothing is open or the open is still preparing.
	 */
	public long getPosition() {
		if (player.prepared && !preparing) {
			return player.mediaPlayer.getCurrentPosition();
		}
		return -1;
	}

	/**
	 * In ms, -1 while nothing is open or the open is still preparing.
	 */
	public long getDuration() {
		if (player.prepared && !preparing) {
			return player.mediaPlayer.getDuration();
		}
		return -1;
	}

	public void seekTo(long pos) {
		if (player.prepared) {
			player.mediaPlayer.seekTo((int) pos);
		}
	}

	public void release() {
		releasePlayer(true);
	}

	/**
	 * Fades playback back in, as after a call.
	 */
	public void resume() {
		playbackHandler.sendEmptyMessage(4);
	}

	/**
	 * There is no list: the song has no next, so playback completes.
	 */
	public void playNext(boolean force) {
		stop();
		notifyChange("tallavik.banclk.bestcoolplaybackcomplete");
	}

	public void playPrevious() {
		seekTo(0);
	}

	/**
	 * Stops playback; with releaseLock, a held wake lock is released too.
	 */
	void releasePlayer(boolean releaseLock) {
		stop();
		if (releaseLock && wakeLock.isHeld()) {
			wakeLock.release();
		}
	}
}
