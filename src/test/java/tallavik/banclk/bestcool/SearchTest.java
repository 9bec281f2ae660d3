package tallavik.banclk.bestcool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tallavik.banclk.bestcool.LocalTestBase.backgroundDone;
import static tallavik.banclk.bestcool.LocalTestBase.idle;
import static tallavik.banclk.bestcool.LocalTestBase.open;
import static tallavik.banclk.bestcool.LocalTestBase.waitFor;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import tallavik.banclk.bestcool.database.HistoryDbHelper;
import tallavik.banclk.bestcool.service.PlaybackService;
import tallavik.banclk.bestcool.service.ServiceBinder;

/** The jobs of the search screen, each from its entry point, against the web stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest extends WebTestBase {

	/**
	 * Engine 1 with an artist's name gives three groups, and the artist panel fills in later, so
	 * its text is polled for before its name and picture are checked.
	 */
	@Test
	public void engineOneListsSongsArtistPanelAndRowButtons() throws Exception {
		// Main is opened first so that its playTitle can be read after the row's Play tap.
		Main main = open(Main.class, null);
		Search s = search(open(Search.class, null), 1, "Anna Lee");
		// A group row shows "title - artist" in search_info and the size text in search_size.
		ExpandableListView lv = laidOut(s.resultList);
		assertEquals(3, s.resultAdapter.getGroupCount());
		assertEquals("Blue Harbor - Anna Lee", text(lv.getChildAt(0), R.id.search_info));
		assertEquals("3.2M", text(lv.getChildAt(0), R.id.search_size));
		waitFor(() -> text(s.artistLayout, R.id.artist_content).contains("coast"));
		assertEquals(View.VISIBLE, s.artistLayout.getVisibility());
		assertEquals("Anna Lee", text(s.artistLayout, R.id.artist_name));
		assertNotNull(((ImageView) s.findViewById(R.id.artist_img_id)).getDrawable());

		lv.expandGroup(0);
		// Once group 0 is expanded, child 0 is still its header and child 1 is its child row with
		// the album and the buttons.
		View child = laidOut(lv).getChildAt(1);
		assertEquals("Sea Lights", text(child, R.id.tvAlbum));
		child.findViewById(R.id.btnDownload).performClick();
		assertEquals("Download started: Blue Harbor", toast());
		// A Download tap queues the song's stream URI and also adds a play-history row as
		// title|artist|album.
		assertEquals("http://stream1.qqmusic.qq.com/30001.mp3", queued("Blue Harbor"));
		assertEquals("Blue Harbor|Anna Lee|Sea Lights", lastPlayed());
		child.findViewById(R.id.btnPlay).performClick();
		// Idling runs the main-thread posts from the Play tap before playTitle and the service are
		// checked.
		idle();
		assertEquals("Blue Harbor", main.playTitle);
		waitFor(() -> PlaybackService.instance != null && PlaybackService.instance.isPlaying());
	}

	@Test
	public void engineOneLoadMoreAsksForTheNextPage() throws Exception {
		// A one-letter word is used so that a further page exists for load more.
		Search s = search(open(Search.class, null), 1, "a");
		int first = s.searchList.size();
		laidOut(s.resultList);
		s.findViewById(R.id.search_loadmore).performClick();
		// the shown list keeps its rows until the next page reaches the main thread
		assertTrue(backgroundDone());
		assertEquals(first, s.resultAdapter.getGroupCount());
		// loaded() polls for the footer's loading text to be hidden again, and waitFor idles the
		// looper so that the posted page can land.
		waitFor(() -> loaded(s));
		assertTrue(s.searchList.size() > first);
	}

	/**
	 * Native graphics mode lets bitmap work run for real, so the artist picture can be written out
	 * as a file.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void artistPanelFollowsEachSearchAndItsPictureIsSavedAtDensityOne() throws Exception {
		// setUpWeb empties albumArtDir before each test, so this file appears only if this search
		// writes it.
		File picture = new File(Search.albumArtDir, "Anna Lee.jpg");
		Search s = search(open(Search.class, null), 1, "Anna Lee");
		waitFor(picture::exists);
		assertEquals(View.VISIBLE, s.artistLayout.getVisibility());
		// A song title hides the panel and the artist's name shows it again: the panel follows
		// each search, not only the first.
		assertEquals(View.GONE, search(s, 1, "Blue Harbor").artistLayout.getVisibility());
		assertEquals(View.VISIBLE, search(s, 1, "Anna Lee").artistLayout.getVisibility());
	}

	@Test
	public void engineTwoListsSizesAndRowButtons() throws Exception {
		Main main = open(Main.class, null);
		// Engine 2 fills songAdapter rather than resultAdapter, but it uses the same result list
		// view and row ids.
		Search s = search(open(Search.class, null), 2, "Anna Lee");
		ExpandableListView lv = laidOut(s.resultList);
		assertEquals(3, s.songAdapter.getGroupCount());
		assertEquals("Blue Harbor - Anna Lee", text(lv.getChildAt(0), R.id.search_info));
		assertEquals("3.2M", text(lv.getChildAt(0), R.id.search_size));

		lv.expandGroup(0);
		View child = laidOut(lv).getChildAt(1);
		child.findViewById(R.id.btnDownload).performClick();
		// On this engine the toast is polled for instead of read at once, because it comes after
		// work off the main thread.
		waitFor(() -> "Download started: Blue Harbor".equals(toast()));
		assertEquals("http://stream1.qqmusic.qq.com/30001.mp3", queued("Blue Harbor"));
		assertEquals("Blue Harbor|Anna Lee|Sea Lights", lastPlayed());
		// Main's and Search's link checks both return before the main thread goes on
		child.findViewById(R.id.btnPlay).performClick();
		idle();
		assertTrue(backgroundDone());
		// Engine 2's playback is checked through ServiceBinder.service and Main's title and
		// playUrl fields, not through PlaybackService.instance and playTitle.
		waitFor(() -> ServiceBinder.service != null && ServiceBinder.service.isPlaying());
		assertEquals("Blue Harbor", main.title);
		assertEquals("http://stream1.qqmusic.qq.com/30001.mp3", main.playUrl);
		// a row's buttons leave its link as found: each tap encodes it once
		child.findViewById(R.id.btnDownload).performClick();
		// The two Download taps and the one Play tap make three broadcasts. A second encoding
		// would turn "Blue+Harbor" into "Blue%2BHarbor", which would fail the check below.
		List<String> sent = sentUrls("search.song.url.down");
		sent.addAll(sentUrls("search.song.url"));
		assertEquals(3, sent.size());
		for (String url : sent)
			assertTrue(url, url.contains("&s=Blue+Harbor&t=Anna+Lee&size="));
	}

	@Test
	public void engineTwoLoadMoreFollowsThePager() throws Exception {
		Search s = search(open(Search.class, null), 2, "a");
		// songResults is the static list behind engine 2, and setUpWeb clears it before each test.
		int first = Search.songResults.size();
		// A non-null second value in the adapter's query is what load more goes on for the next
		// page.
		assertNotNull(s.songAdapter.searchQuery.second);
		laidOut(s.resultList);
		s.findViewById(R.id.search_loadmore).performClick();
		waitFor(() -> loaded(s));
		assertTrue(Search.songResults.size() > first);
	}

	@Test
	public void engineTwoRowTapOpensMenuPlayAndDownload() throws Exception {
		Search s = search(open(Search.class, null), 2, "Night Train");
		ExpandableListView lv = laidOut(s.resultList);
		// A tap on the row expands the group, records selectedUrl and opens a menu dialog: item 0
		// plays and item 1 downloads.
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		assertTrue(lv.isGroupExpanded(0));
		assertTrue(s.selectedUrl.contains("&s=Night+Train&t=Anna+Lee&size="));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent[] play = new Intent[1];
		// next() takes the started intent off the queue, so the one-slot array keeps the first
		// non-null result across polls. A lambda cannot assign a local variable.
		waitFor(() -> play[0] != null || (play[0] = next(s)) != null);
		assertEquals(NetPlayer.class.getName(), play[0].getComponent().getClassName());
		assertEquals("http://stream2.qqmusic.qq.com/30002.mp3", play[0].getStringExtra("url"));
		assertEquals("ss", play[0].getStringExtra("search_select"));

		lv.performItemClick(lv.getChildAt(0), 0, 0);
		assertTrue(s.selectedUrl.contains("&s=Night+Train&t=Anna+Lee&size="));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		waitFor(() -> "Download started: Night Train".equals(toast()));
		assertEquals("http://stream2.qqmusic.qq.com/30002.mp3", queued("Night Train"));
		// Downloading from the menu starts no activity.
		assertNull(next(s));
		// the row's own Play opens no NetPlayer
		lv.expandGroup(0);
		laidOut(lv).getChildAt(1).findViewById(R.id.btnPlay).performClick();
		idle();
		// The test waits for the link check to finish, so the null below shows that Play started
		// nothing rather than that it had not run yet.
		waitFor(() -> s.linkCheckTask.getStatus() == AsyncTask.Status.FINISHED);
		assertNull(next(s));
		assertTrue(sentUrls("search.song.url").get(0).contains("&s=Night+Train&t=Anna+Lee&size="));
		// a title with "+" and "%" is queued as the list shows it
		lv = laidOut(search(s, 2, "Dee Ray").resultList);
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		waitFor(() -> "Download started: Sky+Line 100%".equals(toast()));
		assertEquals("http://stream9.qqmusic.qq.com/30009.mp3", queued("Sky+Line 100%"));
		// Both engines, 2 then 1, must store the raw title in play history when a row's Download
		// is tapped.
		for (int engine = 2; engine >= 1; engine--) {
			lv = laidOut(search(s, engine, "Dee Ray").resultList);
			lv.expandGroup(0);
			laidOut(lv).getChildAt(1).findViewById(R.id.btnDownload).performClick();
			assertEquals("Sky+Line 100%|Dee Ray|Far Away", lastPlayed());
		}
	}

	@Test
	public void screenLeftAndBackTakesARowDownloadOnceAndDestroyedNone() throws Exception {
		// The intent is built by hand to match the broadcast that a row's Download sends, so it
		// can be sent while the screen is in different states.
		Intent row = new Intent("search.song.url.down").putExtra("urlpath",
				"http://mp3.sogou.com/down.so?id=4&s=Red+River&t=Bo+Chen&size=3.6M").putExtra("title", "Red River")
				.putExtra("artist", "Bo Chen").putExtra("album", "River Songs");
		ActivityController<Search> c = Robolectric.buildActivity(Search.class).setup();
		// After pause, stop, restart and resume, the screen still takes a row download and shows
		// exactly one toast.
		c.pause().stop().restart().resume();
		// The baseline count is taken because earlier toasts stay in ShadowToast's tally.
		int shown = ShadowToast.shownToastCount();
		app.sendBroadcast(row);
		// The sequence idle, finish background work, idle lets the download's background step run
		// and then the main-thread post that follows it.
		idle();
		assertTrue(backgroundDone());
		idle();
		assertEquals("Download started: Red River", toast());
		assertEquals(shown + 1, ShadowToast.shownToastCount());
		// Once the screen is destroyed, the same broadcast must add no toast.
		c.pause().stop().destroy();
		app.sendBroadcast(row);
		idle();
		assertTrue(backgroundDone());
		idle();
		assertEquals(shown + 1, ShadowToast.shownToastCount());
	}

	@Test
	public void rowPlayWithoutMainRunsNoMiniPlayer() throws Exception {
		// Home -> Search: Main, and so its mini-player panels, never ran
		Main.ssFullLayout = Main.sgFullLayout = null;
		for (int engine = 1; engine <= 2; engine++) {
			ExpandableListView lv = laidOut(search(open(Search.class, null), engine, "Bo Chen").resultList);
			lv.expandGroup(0);
			laidOut(lv).getChildAt(1).findViewById(R.id.btnPlay).performClick();
			idle();
		}
		// the link checks these taps started end here, not in the next test's set-up
		assertTrue(backgroundDone());
		idle();
	}

	@Test
	public void spinnerHistoryEmptyWordBackAndMenu() throws Exception {
		Search s = search(open(Search.class, null), 2, "Anna Lee");
		assertEquals(3, Search.songResults.size());
		Spinner sp = (Spinner) s.findViewById(R.id.select_engine);
		// Calling the listener directly with position 0 switches to mode 1 and clears engine 2's
		// static list.
		sp.getOnItemSelectedListener().onItemSelected(sp, null, 0, 0);
		assertEquals(1, s.searchMode);
		assertTrue(Search.songResults.isEmpty());
		search(s, 1, "Bo Chen");
		assertEquals(3, s.searchList.size());
		// Position 1 selects mode 2 and empties engine 1's searchList in turn.
		sp.getOnItemSelectedListener().onItemSelected(sp, null, 1, 1);
		assertEquals(2, s.searchMode);
		assertTrue(s.searchList.isEmpty());

		// The test opens the same database name and version that the app uses, to read the saved
		// search words.
		Cursor c = new HistoryDbHelper(app, "historylist.db", null, 1).querySearchHistory();
		List<String> words = new ArrayList<>();
		while (c.moveToNext())
			words.add(c.getString(c.getColumnIndex("keywords")));
		c.close();
		assertTrue(words.contains("Anna Lee") && words.contains("Bo Chen"));

		((EditText) s.findViewById(R.id.search_edit)).setText("");
		// An empty word is rejected with a toast before any search starts.
		s.findViewById(R.id.btn_search1).performClick();
		assertEquals("Please input keyWords", toast());

		// Back shows an exit dialog with a button2 and does not finish the screen.
		back(s);
		Dialog exit = ShadowDialog.getLatestDialog();
		assertTrue(exit.isShowing() && exit.findViewById(R.id.button2) != null);
		assertFalse(s.isFinishing());
		shadowOf(s).clickMenuItem(R.id.Setting);
		assertEquals(Setting.class.getName(), next(s).getComponent().getClassName());
	}

	@Test
	public void launchAndNotificationOpenSearchWithTheWord() throws Exception {
		Search from = open(Search.class, null);
		// launch() starts Search with the word, and opening Search with that intent searches it at
		// once.
		Search.launch(from, "Carl Wood");
		Intent i = next(from);
		Search s = open(Search.class, i);
		// The intent starts the search itself, so the test waits for the adapter instead of
		// calling search().
		waitFor(() -> s.resultAdapter != null);
		assertEquals(2, s.searchList.size());
		assertEquals("Carl Wood", ((EditText) s.findViewById(R.id.search_edit)).getText().toString());

		// With flag "notify", Back finishes the screen instead of asking to exit.
		Search n = open(Search.class, new Intent(i).putExtra("flag", "notify"));
		back(n);
		assertTrue(n.isFinishing());
	}

	/** Load more ends when the footer's loading text is hidden again. */
	static boolean loaded(Search s) {
		// The footer's loading text is hidden again once a page has been applied, so this reads as
		// "load more is done".
		return s.loadingText.getVisibility() == View.GONE;
	}

	static void back(Search s) {
		// Back goes through dispatchKeyEvent as a down event and then an up event, the same route
		// that a hardware key takes.
		s.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		s.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
	}
}
