/*
 * Drives PlaybackService and SgSearchService under Robolectric. Each test binds one service, loads
 * the test stream and then works it through direct calls, command broadcasts, the phone call state
 * or MediaPlayer shadow callbacks. It then checks playing state, position, volume, wake lock and
 * the broadcasts sent. The PlaybackTestBase helpers are used as follows: actions named to listen()
 * end up in seen, idle() and idleFor() let queued work and simulated time run, and waitFor() polls
 * a condition. streamLoaded() and songOpened() hold the setup shared by most tests.
 */
package tallavik.banclk.bestcool.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.IBinder;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import tallavik.banclk.bestcool.PlaybackTestBase;

@RunWith(RobolectricTestRunner.class)
public class PlaybackServicesTest extends PlaybackTestBase {

	/**
	 * Action prefixes of the command broadcasts: SS for PlaybackService, SG for SgSearchService;
	 * the command name is appended, as in SS + "pause".
	 */
	private static final String SS = "tallavik.banclk.bestcool.streamingmusicservicecommand.";
	private static final String SG = "tallavik.banclk.bestcool.musicservicecommand.";

	/**
	 * Callbacks left empty because the tests read the bound service from the static instance field
	 * rather than from the binder.
	 */
	private static final ServiceConnection NO_CALLBACK = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	};

	/**
	 * Starts listening before the bind so no broadcast is missed. It hands the service the test
	 * stream with an empty Bundle and returns once preload-complete is seen; the loading-data
	 * broadcast must have been recorded by then.
	 */
	private PlaybackService streamLoaded() throws Exception {
		listen("tallavik.banclk.bestcoolstreaming_.preloadcomplete", "tallavik.banclk.bestcoolstreaming_metachanged",
				"tallavik.banclk.bestcoolstreaming_.loadingdata", "tallavik.banclk.bestcoolstreaming_playbackcomplete");
		PlaybackService.bindService(app, NO_CALLBACK);
		waitFor(() -> PlaybackService.instance != null);
		PlaybackService.instance.sendUrl(new Bundle(), STREAM);
		waitFor(() -> seen.contains("tallavik.banclk.bestcoolstreaming_.preloadcomplete"));
		assertTrue(seen.contains("tallavik.banclk.bestcoolstreaming_.loadingdata"));
		return PlaybackService.instance;
	}

	/**
	 * Opens the test stream with title, artist, album and the lyric constant, waits for the
	 * async-open broadcast and starts playback, so callers begin with the song playing.
	 */
	private SgSearchService songOpened() throws Exception {
		listen("tallavik.banclk.bestcool.asyncopencomplete", "tallavik.banclk.bestcoolplaybackcomplete");
		ServiceBinder.bindService(app, null);
		waitFor(() -> ServiceBinder.service != null);
		ServiceBinder.service.openSong(STREAM, "Blue Harbor", "Anna Lee", "Sea Lights", SOGOU_LYRIC);
		waitFor(() -> seen.contains("tallavik.banclk.bestcool.asyncopencomplete"));
		ServiceBinder.service.play();
		return ServiceBinder.service;
	}

	@Test
	public void ssCommandsPauseResumeAndPlayTheLoadedStream() throws Exception {
		PlaybackService s = streamLoaded();
		s.play("Blue Harbor", "Anna Lee", "Sea Lights", STREAM);
		idle();
		assertTrue(s.isPlaying());
		assertTrue(seen.contains("tallavik.banclk.bestcoolstreaming_metachanged"));
		app.sendBroadcast(new Intent(SS + "pause"));
		idle();
		assertFalse(s.isPlaying());
		app.sendBroadcast(new Intent(SS + "play"));
		idle();
		assertTrue(s.isPlaying());
		app.sendBroadcast(new Intent(SS + "togglepause"));
		idle();
		assertFalse(s.isPlaying());
		app.sendBroadcast(new Intent("any").putExtra("command", "togglepause"));
		idle();
		assertFalse(s.isPlaying()); // the receiver listens to its three actions only
		// The stream is paused before this, yet the pause action carrying a togglepause extra
		// leaves it playing, so the extra decides over the action.
		app.sendBroadcast(new Intent(SS + "pause").putExtra("command", "togglepause"));
		idle();
		assertTrue(s.isPlaying());
		assertEquals("Blue Harbor", s.songTitle);
	}

	@Test
	public void ssFadeInAndCompletion() throws Exception {
		PlaybackService s = streamLoaded();
		s.play("Blue Harbor", "Anna Lee", "Sea Lights", STREAM);
		s.pause();
		// From the paused state this message is expected to start playback near zero volume and
		// reach full left volume within 1.5 s of simulated time; the 0.02 tolerance allows a first
		// step above zero.
		s.fadeHandler.sendEmptyMessage(4);
		idle();
		assertTrue(s.isPlaying());
		MediaPlayer mp = PlaybackService.player.mediaPlayer;
		assertEquals(0f, shadowOf(mp).getLeftVolume(), 0.02f);
		idleFor(1500);
		assertEquals(1f, shadowOf(mp).getLeftVolume(), 0.001f);

		// Letting the whole duration pass must bring the completion broadcast; unlike the
		// SgSearchService completion test, this one expects the wake lock still held.
		idleFor(s.getDuration());
		assertTrue(seen.contains("tallavik.banclk.bestcoolstreaming_playbackcomplete"));
		assertTrue(s.wakeLock.isHeld());
	}

	@Test
	public void ssPlayWithNothingLoadedReportsAMediaPlayerError() throws Exception {
		listen("tallavik.banclk.bestcool.MEDIAPLAYER_ERROR_");
		PlaybackService.bindService(app, NO_CALLBACK);
		waitFor(() -> PlaybackService.instance != null);
		PlaybackService.instance.play("t", "a", "b", STREAM);
		idle();
		// The error action is all that seen holds: play() with a URL but nothing preloaded is
		// expected to fail.
		assertEquals("[tallavik.banclk.bestcool.MEDIAPLAYER_ERROR_]", seen.toString());
		PlaybackService.instance.play("t", "a", "b", null); // resume: nothing open, nothing plays
		assertFalse(PlaybackService.instance.isPlaying());
		assertEquals(-1, PlaybackService.instance.getPosition());
	}

	@Test
	public void sgCommandsDriveTheOpenedSong() throws Exception {
		SgSearchService s = songOpened();
		assertTrue(s.isPlaying());
		app.sendBroadcast(new Intent(SG + "pause"));
		idle();
		assertFalse(s.isPlaying());
		app.sendBroadcast(new Intent(SG + "togglepause"));
		idle();
		assertTrue(s.isPlaying());
		// Two seconds of play move the position past 0, so a position of 0 after "previous" shows
		// the song was restarted.
		idleFor(2000);
		app.sendBroadcast(new Intent(SG + "previous"));
		idle();
		assertEquals(0, s.getPosition());
		// "next" is expected to end the opened song with the completion broadcast and leave the
		// service stopped.
		app.sendBroadcast(new Intent(SG + "next"));
		idle();
		assertTrue(seen.contains("tallavik.banclk.bestcoolplaybackcomplete"));
		assertFalse(s.isPlaying());
	}

	@Test
	public void sgCallsPauseAndTheEndOfTheCallFadesBackIn() throws Exception {
		SgSearchService s = songOpened();
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// An off-hook call must pause and set resumeAfterCall; back at idle, playback must resume
		// within 1.5 s at full left volume with the flag cleared.
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		idle();
		assertFalse(s.isPlaying());
		assertTrue(s.resumeAfterCall);
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
		idleFor(1500);
		assertTrue(s.isPlaying());
		assertFalse(s.resumeAfterCall);
		assertEquals(1f, shadowOf(s.player.mediaPlayer).getLeftVolume(), 0.001f);
	}

	@Test
	public void sgCompletionServerDeathAndIdleStop() throws Exception {
		SgSearchService s = songOpened();
		// 100 ms past the duration completion must have happened, and this service is expected to
		// have released its wake lock.
		idleFor(s.getDuration() + 100);
		assertTrue(seen.contains("tallavik.banclk.bestcoolplaybackcomplete"));
		assertFalse(s.wakeLock.isHeld());

		MediaPlayer old = s.player.mediaPlayer;
		// A server-died error is expected to swap in a new, unprepared MediaPlayer; old keeps the
		// first instance so the two can be compared.
		shadowOf(old).invokeErrorListener(MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
		assertNotSame(old, s.player.mediaPlayer);
		assertFalse(s.player.prepared);

		// s.player.mediaPlayer is now the replacement from the server-death step, so its END state
		// after 61 s shows that this player was released.
		ServiceBinder.unbindService(app);
		idleFor(61000);
		// Stopped by itself and, unbound, destroyed: its player is released.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(s.player.mediaPlayer).getState());
	}

	@Test
	public void sgOpenFailureIsReportedAsAMediaPlayerError() throws Exception {
		listen("mediaplayer.error");
		ServiceBinder.bindService(app, null);
		waitFor(() -> ServiceBinder.service != null);
		// A path with no file behind it: the open must fail with "mediaplayer.error", which
		// differs from PlaybackService's error action, clear preparing and leave the position at
		// -1.
		ServiceBinder.service.openSong("/sdcard/none.mp3", "t", "a", "b", null);
		idle();
		assertEquals("[mediaplayer.error]", seen.toString());
		assertFalse(ServiceBinder.service.preparing);
		assertEquals(-1, ServiceBinder.service.getPosition());
	}
}
