/*
 * Tests the hot chart screens. HotMain lists 18 categories; tapping one starts HotList, which
 * fetches that chart, writes it as listN.txt in the chart folder under the music directory, and on
 * a later start reads the file instead of fetching. Tapping a chart row opens Search with the song
 * title as keyword. Other tests cover an unreadable cache, a restart during a slow first fetch,
 * the tag chart kind, and a cache hit that starts no task.
 */
package tallavik.banclk.bestcool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static tallavik.banclk.bestcool.LocalTestBase.backgroundDone;
import static tallavik.banclk.bestcool.LocalTestBase.idle;
import static tallavik.banclk.bestcool.LocalTestBase.open;
import static tallavik.banclk.bestcool.LocalTestBase.waitFor;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

import tallavik.banclk.bestcool.bean.AppConfig;
import tallavik.banclk.bestcool.bean.ConfigItem;

/** HotMain's categories, HotList's chart (fetched, cached, tapped). */
@RunWith(RobolectricTestRunner.class)
public class HotChartsTest extends WebTestBase {

	/**
	 * Opens HotList with the intent HotMain starts for the category at position.
	 */
	HotList chart(int position) {
		return open(HotList.class, chartIntent(position));
	}

	/**
	 * Opens HotMain, expects 18 categories, taps the one at position and returns the intent that
	 * tap started.
	 */
	Intent chartIntent(int position) {
		HotMain m = open(HotMain.class, null);
		ListView lv = m.getListView();
		assertEquals(18, lv.getAdapter().getCount());
		lv.performItemClick(null, position, position);
		return next(m);
	}

	@Test
	public void chartIsFetchedCachedAndATapSearchesTheTitle() throws Exception {
		// A cache that cannot be read back is fetched again.
		File dir = new File(AppConfig.getMusicDirPath(), "chart");
		dir.mkdirs();
		// Plain text where a serialized list is expected, so reading this cache fails and the
		// chart is fetched instead.
		FileOutputStream bad = new FileOutputStream(new File(dir, "list0.txt"));
		bad.write("not a list".getBytes());
		bad.close();
		HotList h = chart(0);
		// The fetch yields four rows, and each row's number label reads like 1. with a trailing
		// space.
		waitFor(() -> h.adapter.getCount() == 4);
		ListView rows = laidOut(h.listView);
		assertEquals("1. ", text(rows.getChildAt(0), R.id.hot_songs_num));
		assertEquals("Blue Harbor", text(rows.getChildAt(0), R.id.hot_Title));
		assertEquals("Anna Lee", text(rows.getChildAt(0), R.id.hot_Artist));
		assertEquals("Silver Sky", h.adapter.getItem(3).getKey());
		// The cache file is written after the rows show, so the test waits for it before reopening
		// the chart.
		waitFor(() -> new File(h.chartDir, "list0.txt").exists());

		// A new HotList with the same intent shows four rows right away, read from the cache with
		// no wait.
		HotList cached = open(HotList.class, h.getIntent());
		assertEquals(4, cached.adapter.getCount());
		// Tapping row 1 sends its title, Night Train, to Search in the kw extra.
		rows.performItemClick(rows.getChildAt(1), 1, 1);
		Intent search = next(h);
		assertEquals(Search.class.getName(), search.getComponent().getClassName());
		assertEquals("Night Train", search.getStringExtra("kw"));
	}

	@Test
	public void returningToAChartStillLoadingShowsEachRowOnce() throws Exception {
		// SlowNet delays each reply 2000 ms so the first fetch is still running across the stop
		// and restart; it is closed in finally whatever the outcome.
		SlowNet net = new SlowNet(2000);
		try {
			ActivityController<HotList> c = Robolectric.buildActivity(HotList.class, chartIntent(0)).setup();
			// Settings opened and closed while the first fetch runs.
			c.pause().stop();
			idle();
			c.restart().resume();
			// With the delay dropped, pending fetches complete; after all background tasks and
			// main looper work are done the count must be exactly four, so a load started again
			// after the restart must not add the rows twice.
			net.delayMs = 0;
			HotList h = c.get();
			waitFor(() -> h.adapter.getCount() >= 4);
			backgroundDone();
			idle();
			assertEquals(4, h.adapter.getCount());
		} finally {
			net.close();
		}
	}

	@Test
	public void tagChartIsReadAsASongList() throws Exception {
		HotList h = chart(4);
		// Category 4 gives chart key 1 and index 6, the tag chart whose reply is read as a song
		// list with the title as key and the artist as value.
		assertEquals(1, h.chartKey);
		assertEquals(6, h.chartIndex);
		waitFor(() -> h.adapter.getCount() == 3);
		assertEquals("Golden Road", h.adapter.getItem(0).getKey());
		assertEquals("Bo Chen", h.adapter.getItem(2).getValue());
	}

	@Test
	public void cachedChartIsShownWithoutFetching() throws Exception {
		// A one-song list serialized as an ArrayList of ConfigItem into list4.txt, the cache file
		// that category 3 reads.
		ArrayList items = new ArrayList();
		ConfigItem item = new ConfigItem();
		item.setKey("Cached Song");
		item.setValue("Nobody");
		items.add(item);
		File dir = new File(AppConfig.getMusicDirPath(), "chart");
		dir.mkdirs();
		ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(dir, "list4.txt")));
		out.writeObject(items);
		out.close();
		HotList h = chart(3);
		// The 300 ms pause gives any fetch time to start; both task fields still being null shows
		// none was started.
		Thread.sleep(300);
		idle();
		assertEquals(1, h.adapter.getCount());
		assertEquals("Cached Song", h.adapter.getItem(0).getKey());
		assertTrue(h.chartTask == null && h.tagChartTask == null);
	}
}
