/*
 * Robolectric tests that open the network player screen with an intent carrying song details, a
 * stream URL and a mode, then drive it with the base class's pumps. In "ss" mode the screen talks
 * to PlaybackService.instance, and in "sg" mode to ServiceBinder.service. Each test compares what
 * the screen shows (labels, lyric, cover, times, seek bars) with that service's state. Lyric and
 * cover cache files are named from the title and from artist plus album, so tests delete or
 * pre-write them to choose between a fetch and a read from disk. Loopback sockets force a stalled
 * load or a failed load.
 */
package tallavik.banclk.bestcool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;

import standin.StandIns;
import tallavik.banclk.bestcool.download.DownloadQueueContract;
import tallavik.banclk.bestcool.service.PlaybackService;
import tallavik.banclk.bestcool.service.ServiceBinder;
import tallavik.banclk.bestcool.util.FileCache;

@RunWith(RobolectricTestRunner.class)
public class NetPlayerTest extends PlaybackTestBase {

	/**
	 * The screen under test; each open replaces it, and text() always reads from the latest one.
	 */
	private NetPlayer p;

	/**
	 * Every test uses the same title, artist and album, so the cache paths from lyricFile and
	 * coverFile match. Only "search_select" (the playback mode) and the URL vary.
	 */
	private Intent song(String mode, String url) {
		return new Intent(app, NetPlayer.class).putExtra("title", "Blue Harbor").putExtra("artist", "Anna Lee")
				.putExtra("album", "Sea Lights").putExtra("url", url).putExtra("search_select", mode)
				.putExtra("lyricurl", SOGOU_LYRIC);
	}

	private String text(int id) {
		return ((TextView) p.findViewById(id)).getText().toString();
	}

	/**
	 * Invokes the bar's registered listener with fromUser true, as a user drag reports it, then
	 * idles so the work it posts runs before the asserts.
	 */
	private static void seek(SeekBar bar, int progress) {
		shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, progress, true);
		idle();
	}

	/**
	 * The lyric cache name is the title plus "_lrc.txt" in the screen's lyric directory.
	 */
	private File lyricFile() {
		return new File(NetPlayer.lyricDir + "/Blue Harbor_lrc.txt");
	}

	/**
	 * The cover cache name joins artist and album with an underscore.
	 */
	private File coverFile() {
		return new File(NetPlayer.albumArtDir + "/Anna Lee_Sea Lights.jpg");
	}

	@Test
	public void ssModeStreamsWithLyricCoverTimeAndControls() throws Exception {
		// Removing both cache files forces a fetch, so the later wait proves the fetch itself
		// wrote them.
		lyricFile().delete();
		coverFile().delete();
		p = open(NetPlayer.class, song("ss", STREAM));
		assertEquals("Blue Harbor", text(R.id.search_title));
		assertEquals("Anna Lee", text(R.id.search_Artist));
		assertEquals("Sea Lights", text(R.id.search_Album));
		// Playback starts asynchronously, so this pumps services and the looper until the service
		// reports that it is playing.
		waitFor(() -> PlaybackService.instance != null && PlaybackService.instance.isPlaying());
		assertEquals(View.GONE, p.progressBar.getVisibility());
		assertEquals(View.VISIBLE, p.pauseButton.getVisibility());
		// Lyric and cover arrive separately, so the wait holds until both have landed.
		waitFor(() -> text(R.id.Search_lrc).contains("Blue harbor in the morning") && coverFile().exists());
		assertTrue(FileCache.isSdCardMounted() && lyricFile().exists());
		assertNotNull(((ImageView) p.findViewById(R.id.search_AlbumArt)).getDrawable());

		// 2500 ms of device time is two whole seconds played, shown as "0:02".
		idleFor(2500);
		assertEquals("0:02", text(R.id.CurrentTime_search));
		// The played fraction is drawn on the max-100 bar as a percentage.
		assertTrue(p.searchProgressFraction > 0);
		// The int cast truncates: a fraction of 0.304, for example, must show as progress 30.
		assertEquals((int) (p.searchProgressFraction * 100), p.seekBar.getProgress());
		// The service's buffered fraction is drawn on the same bar.
		p.sendBroadcast(new Intent("tallavik.banclk.bestcoolstreaming_.loadingdata").putExtra("load_progress", 0.5f));
		idleFor(1000);
		assertEquals(50, p.seekBar.getSecondaryProgress());

		p.pauseButton.performClick();
		assertFalse(PlaybackService.instance.isPlaying());
		p.playButton.performClick();
		assertTrue(PlaybackService.instance.isPlaying());
		long duration = PlaybackService.instance.getDuration();
		// 50 on the 100-wide bar maps to half the duration, checked within 50 ms.
		seek(p.seekBar, 50);
		assertEquals(duration / 2, PlaybackService.instance.getPosition(), 50);
	}

	@Test
	public void sgModeOpensThePlainUrlWithTheSogouLyric() throws Exception {
		lyricFile().delete();
		// In "sg" mode the 100-wide seek bar stays hidden and sgSeekBar is used instead.
		p = open(NetPlayer.class, song("sg", STREAM));
		waitFor(() -> ServiceBinder.service != null && ServiceBinder.service.isPlaying());
		assertEquals(View.GONE, p.progressBar.getVisibility());
		assertEquals(View.GONE, p.seekBar.getVisibility());
		waitFor(() -> text(R.id.Search_lrc).contains("Blue harbor in the morning"));
		assertTrue(lyricFile().exists());
		long duration = ServiceBinder.service.getDuration();
		idleFor(2500);
		assertEquals("0:02", text(R.id.Sg_CurrentTime_search));
		// formatDuration takes seconds, so the duration in ms is divided by 1000 first.
		assertEquals(NetPlayer.formatDuration(p, duration / 1000), text(R.id.Sg_TotalTime_search));

		p.pauseButton.performClick();
		assertFalse(ServiceBinder.service.isPlaying());
		p.playButton.performClick();
		assertTrue(ServiceBinder.service.isPlaying());
		// The test expects 500 on this bar to land at half the duration, so this bar uses a
		// different scale from the ss bar.
		seek(p.sgSeekBar, 500);
		assertEquals(duration / 2, ServiceBinder.service.getPosition(), 50);
	}

	@Test
	public void cachedLyricAndCoverAreReadFromDisk() throws Exception {
		new File(NetPlayer.lyricDir).mkdirs();
		new File(NetPlayer.albumArtDir).mkdirs();
		// Pre-written cache files must be shown as soon as the screen opens.
		FileCache.saveText("cached words", lyricFile());
		FileCache.saveBitmap(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), coverFile());
		p = open(NetPlayer.class, song("ss", STREAM));
		assertEquals("cached words", text(R.id.Search_lrc));
		assertNotNull(((ImageView) p.findViewById(R.id.search_AlbumArt)).getDrawable());
		waitFor(() -> PlaybackService.instance != null && PlaybackService.instance.isPlaying());
		// Asserted again after playback starts, so a later fetch must not replace the cached text.
		assertEquals("cached words", text(R.id.Search_lrc));
	}

	@Test
	public void downloadQueuesTheSongAndTheCoverOpensTheArtist() {
		p = open(NetPlayer.class, song("ss", STREAM));
		p.findViewById(R.id.search_down).performClick();
		// A tap on the download control adds a row to the download queue provider, holding the
		// intent's title and URL.
		assertEquals("Download started: Blue Harbor", ShadowToast.getTextOfLatestToast());
		Cursor c = app.getContentResolver().query(DownloadQueueContract.CONTENT_URI, new String[] {"title", "uri"},
				null, null, null);
		assertTrue(c.moveToFirst());
		assertEquals("Blue Harbor", c.getString(0));
		assertEquals(STREAM, c.getString(1));
		c.close();

		// A tap on the cover starts ArtistInfos for the song's artist.
		p.findViewById(R.id.search_AlbumArt).performClick();
		Intent artist = shadowOf(p).getNextStartedActivity();
		assertEquals(ArtistInfos.class.getName(), artist.getComponent().getClassName());
		assertEquals("Anna Lee", artist.getStringExtra("artist"));

		// Titles come decoded from the search: a percent sign or a plus stays, pressed twice too.
		p = open(NetPlayer.class, song("ss", STREAM).putExtra("title", "Sea+Sky 100%"));
		p.findViewById(R.id.search_down).performClick();
		p.findViewById(R.id.search_down).performClick();
		c = app.getContentResolver().query(DownloadQueueContract.CONTENT_URI, new String[] {"title"},
				"title = ?", new String[] {"Sea+Sky 100%"}, null);
		// Two presses give two rows, so the queue keeps duplicates.
		assertEquals(2, c.getCount());
		c.close();
	}

	@Test
	public void backWhileLoadingStopsTheStream() throws Exception {
		// A loopback server that never answers keeps the stream loading.
		ServerSocket stalled = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
		String url = "http://127.0.0.1:" + stalled.getLocalPort() + "/1.mp3";
		// The controller is kept so the test can drive the activity through to destroy.
		ActivityController<NetPlayer> c = Robolectric.buildActivity(NetPlayer.class, song("ss", url)).setup();
		p = c.get();
		waitFor(() -> PlaybackService.instance != null);
		// Real time is needed here, since the load task runs off the main looper.
		Thread.sleep(300); // the load task hands the URL to the service
		assertEquals(View.VISIBLE, p.progressBar.getVisibility());
		p.onBackPressed();
		c.pause().stop().destroy();
		// Runs the queued stop, so a null instance shows that the service has really ended.
		StandIns.runServices();
		assertNull(PlaybackService.instance);
		stalled.close();
	}

	@Test
	public void aLoadErrorEndsWithoutRebindingOrTicking() throws Exception {
		// Nothing listens on port 1 (loopback bypasses the proxy): the load fails.
		p = open(NetPlayer.class, song("ss", "http://127.0.0.1:1/1.mp3"));
		waitFor(() -> "Link failed".equals(ShadowToast.getTextOfLatestToast()));
		idle();
		assertEquals(View.GONE, p.progressBar.getVisibility());
		// Message 1 on progressHandler is the progress tick; none may stay queued after the
		// failure.
		assertFalse(p.progressHandler.hasMessages(1));
		assertFalse(shadowOf(app).hasReceiverForIntent(
				new Intent("tallavik.banclk.bestcoolstreaming_.playprogress")));
	}
}
