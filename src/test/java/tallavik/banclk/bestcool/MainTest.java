/*
 * Tests Main, the tabbed screen that hosts two mini players started by broadcasts. The ss panel
 * plays a stream URL sent with ss.searchurl.mini; the sg panel plays a link sent with
 * search.song.url. Playback state is read from PlaybackService.instance for ss and
 * ServiceBinder.service for sg, and plays taken are counted through op 6 service starts on the
 * application. Tests cover tabs and the back dialog, play, pause, seek and track end on both
 * panels, repeated plays after a restart, none after destroy, and load and MediaPlayer errors
 * hiding the panels.
 */
package tallavik.banclk.bestcool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;

import tallavik.banclk.bestcool.service.PlaybackService;
import tallavik.banclk.bestcool.service.ServiceBinder;

@RunWith(RobolectricTestRunner.class)
public class MainTest extends PlaybackTestBase {

	private Main main;

	/**
	 * Opens Main and keeps it in main, which the broadcast, label and back helpers use, so tests
	 * call it first.
	 */
	private Main openMain() {
		main = open(Main.class, null);
		return main;
	}

	/** What a mode-1 row's Play (MiniPlayListener) broadcasts from the Search tab. */
	private void playSs(String url) {
		main.sendBroadcast(new Intent("ss.searchurl.mini").putExtra("title", "Blue Harbor")
				.putExtra("artist", "Anna Lee").putExtra("album", "Sea Lights").putExtra("url", url)
				.putExtra("search_select", "ss"));
	}

	/** What a mode-2 row's Play (SearchPlayListener) broadcasts from the Search tab. */
	private void playSg() {
		main.sendBroadcast(new Intent("search.song.url").putExtra("urlpath", SOGOU_DOWN)
				.putExtra("title", "Blue Harbor").putExtra("artist", "Anna Lee")
				.putExtra("album", "Sea Lights").putExtra("lyricurl", SOGOU_LYRIC));
	}

	private String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	/**
	 * Invokes the bar's listener as a user drag, fromUser true, then idles so work it posts on the
	 * main looper runs.
	 */
	private static void seek(SeekBar bar, int progress) {
		shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, progress, true);
		idle();
	}

	private static boolean stoppedLocalPlayer(Activity a) {
		return localStops(a) > 0;
	}

	/** How many times a mini player has stopped the local player (op 6), once per play it takes. */
	private static int localStops(Activity a) {
		int n = 0;
		// Counts over every service start the application has recorded, so within one test the
		// number only grows.
		for (Intent i : shadowOf(a.getApplication()).getAllStartedServices()) {
			if ("tallavik.banclk.bestcool.MUSIC_SERVICE".equals(i.getAction()) && i.getIntExtra("op", 0) == 6)
				n++;
		}
		return n;
	}

	/**
	 * Back must be consumed and show a dialog; the tests press button3 to cancel, button2 to exit
	 * the process, or button1 to finish Main.
	 */
	private Dialog back() {
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		return d;
	}

	@Test
	public void tabsOpenSearchLibraryFavoritesAndBackOpensTheExitDialog() {
		openMain();
		// Robolectric's TabHost keeps the specs (it runs no tab activity).
		ShadowTabHost tabs = shadowOf(main.getTabHost());
		String[] titles = {"SEARCH", "LIBRARY", "FAVORITES"};
		Class<?>[] screens = {Search.class, LocalDirectory.class, LocalFavorite.class};
		for (int i = 0; i < 3; i++) {
			// Tabs are tagged 0, 1 and 2; each must target its screen and show its title in the
			// indicator's title view.
			ShadowTabHost.ShadowTabSpec spec = shadowOf(tabs.getSpecByTag("" + i));
			assertEquals(screens[i].getName(), spec.getContentAsIntent().getComponent().getClassName());
			assertEquals(titles[i], ((TextView) spec.getIndicatorAsView().findViewById(R.id.title)).getText());
		}
		Dialog cancel = back();
		cancel.findViewById(R.id.button3).performClick();
		assertFalse(cancel.isShowing());
		assertFalse(main.isFinishing());

		// A security manager that allows every permission but throws on exit lets the test see
		// System.exit's status, 0, without ending the JVM; the previous manager is put back in
		// finally.
		SecurityManager old = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission p) {
			}

			@Override
			public void checkPermission(Permission p, Object context) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			back().findViewById(R.id.button2).performClick();
			fail("exit did not end the process");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			System.setSecurityManager(old);
		}
		back().findViewById(R.id.button1).performClick();
		assertTrue(main.isFinishing());
	}

	@Test
	public void ssMiniPlayerStreamsPausesSeeksAndCloses() throws Exception {
		openMain();
		playSs(STREAM);
		// PlaybackService.instance is null until the service starts, so both conditions are
		// checked.
		waitFor(() -> PlaybackService.instance != null && PlaybackService.instance.isPlaying());
		assertTrue(stoppedLocalPlayer(main));
		assertEquals(View.VISIBLE, Main.ssFullLayout.getVisibility());
		assertEquals(View.GONE, main.ssProgress.getVisibility());
		assertEquals(View.VISIBLE, main.ssPauseButton.getVisibility());
		// After 2500 ms of playback the elapsed label reads 0:02, whole seconds only.
		idleFor(2500);
		assertEquals("0:02", text(R.id.ss_mini_currentime));
		assertTrue(main.ssSeekBar.getProgress() > 0);

		main.ssPauseButton.performClick();
		assertFalse(PlaybackService.instance.isPlaying());
		main.ssPlayButton.performClick();
		assertTrue(PlaybackService.instance.isPlaying());
		long duration = PlaybackService.instance.getDuration();
		// Progress 50 moves playback to half the duration within 50 ms, so the ss bar's range is 0
		// to 100.
		seek(main.ssSeekBar, 50);
		assertEquals(duration / 2, PlaybackService.instance.getPosition(), 50);

		// Running past the duration ends the track: a Play finished. toast, the panel hidden and
		// nothing playing.
		idleFor(duration);
		assertEquals("Play finished.", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, Main.ssFullLayout.getVisibility());
		assertFalse(PlaybackService.instance != null && PlaybackService.instance.isPlaying());
	}

	@Test
	public void sgMiniPlayerChecksTheLinkPlaysPausesSeeksAndStopsTickingAtTheEnd() throws Exception {
		openMain();
		playSg();
		waitFor(() -> ServiceBinder.service != null && ServiceBinder.service.isPlaying());
		assertTrue(stoppedLocalPlayer(main));
		assertEquals(View.VISIBLE, Main.sgFullLayout.getVisibility());
		assertEquals(View.GONE, main.sgProgress.getVisibility());
		assertEquals(View.VISIBLE, main.sgPauseButton.getVisibility());
		long duration = ServiceBinder.service.getDuration();
		// The total label is the duration in whole seconds, formatted by Main.formatDuration.
		assertEquals(Main.formatDuration(main, duration / 1000), text(R.id.sg_mini_totaltime));
		idleFor(2500);
		assertEquals("0:02", text(R.id.sg_mini_currentime));

		main.sgPauseButton.performClick();
		assertFalse(ServiceBinder.service.isPlaying());
		main.sgPlayButton.performClick();
		assertTrue(ServiceBinder.service.isPlaying());
		// Progress 500 reaches half the duration, so the sg bar's range is 0 to 1000, and the bar
		// stays near 500.
		seek(main.sgSeekBar, 500);
		assertEquals(duration / 2, ServiceBinder.service.getPosition(), 50);
		assertEquals(500, main.sgSeekBar.getProgress(), 2);

		// The panel is still hidden three seconds after the end, and no message 3 remains on
		// sgHandler.
		idleFor(duration);
		assertEquals(View.GONE, Main.sgFullLayout.getVisibility());
		idleFor(3000);
		assertEquals(View.GONE, Main.sgFullLayout.getVisibility());
		assertFalse(main.sgHandler.hasMessages(3));
	}

	@Test
	public void eachPlayIsTakenOnceAfterARestartAndNoneAfterClosing() throws Exception {
		// After a stop and restart before any play, each play must stop the local player exactly
		// once.
		ActivityController<Main> c = Robolectric.buildActivity(Main.class).setup();
		main = c.get();
		c.pause().stop().restart().resume();
		playSg();
		waitFor(() -> ServiceBinder.service != null && ServiceBinder.service.isPlaying());
		assertEquals(1, localStops(main));
		playSg(); // a second link found
		waitFor(() -> localStops(main) >= 2);
		waitFor(() -> ServiceBinder.service != null && ServiceBinder.service.isPlaying());
		assertEquals(2, localStops(main));

		// Once Main is destroyed, neither panel takes a play: the ss and sg.searchurl.mini
		// broadcasts leave the count at 2.
		c.pause().stop().destroy();
		playSs(STREAM);
		app.sendBroadcast(new Intent("sg.searchurl.mini").putExtra("url", STREAM).putExtra("search_select", "sg"));
		idle();
		assertEquals(2, localStops(main));
	}

	@Test
	public void ssLoadAndUrlErrorsTearThePanelDown() throws Exception {
		openMain();
		// A string that is not a URL fails before loading, with the URL failed toast and the panel
		// and spinner hidden.
		playSs("no url");
		waitFor(() -> "URL failed".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, Main.ssFullLayout.getVisibility());
		assertEquals(View.GONE, main.ssProgress.getVisibility());

		// Nothing listens on port 1 (loopback bypasses the proxy): the load fails.
		playSs("http://127.0.0.1:1/1.mp3");
		waitFor(() -> "Link failed".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, Main.ssFullLayout.getVisibility());
		// No message 1 is left queued on ssHandler after the failed load.
		assertFalse(main.ssHandler.hasMessages(1));
	}

	@Test
	public void ssMediaPlayerErrorStopsTheStreamAndItsTick() throws Exception {
		openMain();
		playSs(STREAM);
		waitFor(() -> PlaybackService.instance != null && PlaybackService.instance.isPlaying());
		// A MediaPlayer error broadcast stops the stream, shows its toast, hides the panel and
		// clears message 1.
		main.sendBroadcast(new Intent("tallavik.banclk.bestcool.MEDIAPLAYER_ERROR_"));
		idle();
		assertEquals("Error initializing the MediaPlayer", ShadowToast.getTextOfLatestToast());
		assertFalse(PlaybackService.instance.isPlaying());
		assertEquals(View.GONE, Main.ssFullLayout.getVisibility());
		assertFalse(main.ssHandler.hasMessages(1));
	}

	@Test
	public void sgLinkToNoMp3EndsInTheMediaErrorAndHidesThePanelForGood() throws Exception {
		openMain();
		// The lyric link leads to no mp3, so playback ends in the MediaPlayer error and the panel
		// stays hidden three seconds on.
		main.onLinkFound(SOGOU_LYRIC);
		waitFor(() -> "Error initializing the MediaPlayer".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, Main.sgFullLayout.getVisibility());
		idleFor(3000);
		assertEquals(View.GONE, Main.sgFullLayout.getVisibility());
	}
}
