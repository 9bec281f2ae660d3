/*
 * Robolectric tests of the Search screen on top of WebTestBase, where search(s, engine, words)
 * runs one search. Engine 1 fills the screen's searchList, and engine 2 fills the static
 * Search.songResults. The tests check which links engine 1 keeps, that blocked or empty words
 * start no search while later ones still run, that no matches or an unreachable server leave empty
 * lists with the loading view hidden, that a link page without a link queues nothing, and the
 * replaceAll helpers.
 */
package tallavik.banclk.bestcool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static tallavik.banclk.bestcool.LocalTestBase.idle;
import static tallavik.banclk.bestcool.LocalTestBase.open;
import static tallavik.banclk.bestcool.LocalTestBase.waitFor;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;

import tallavik.banclk.bestcool.adapter.SearchExpandableAdapter;
import tallavik.banclk.bestcool.bean.SongInfo;

/** The search parsers' rules and the error paths the search jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class SearchRulesTest extends WebTestBase {

	@Test
	public void engineOneKeysOnlyQzoneLinks() throws Exception {
		Search s = search(open(Search.class, null), 1, "Anna Lee");
		String blue = null, paper = null;
		for (SongInfo song : s.searchList) {
			if (song.getTitle().startsWith("Blue Harbor"))
				blue = song.getId();
			if (song.getTitle().startsWith("Paper Moon"))
				paper = song.getId();
		}
		// One song keeps its plain stream link as its id; the other gets a link with a query
		// string.
		assertEquals("http://stream1.qqmusic.qq.com/30001.mp3", blue);
		assertTrue(paper, paper.matches("http://x\\.music\\.qzone\\.qq\\.com/3/30003\\.mp3\\?t=.+&fromtag=10"));
	}

	@Test
	public void blockedAndEmptyWordsStartNoSearchAndTheNextSearchRuns() throws Exception {
		Search s = open(Search.class, null);
		EditText word = (EditText) s.findViewById(R.id.search_edit);
		word.setText("yui");
		s.findViewById(R.id.btn_search1).performClick();
		// A blocked word gives the no-results toast and never builds an adapter.
		assertEquals("No results, Please try other words.", toast());
		assertNull(s.resultAdapter);
		word.setText("");
		s.findViewById(R.id.btn_search1).performClick();
		assertEquals("Please input keyWords", toast());
		assertNull(s.resultAdapter);
		// A search after two refused ones still runs and gives 3 rows.
		assertEquals(3, search(s, 1, "Bo Chen").searchList.size());

		search(s, 2, "Anna Lee");
		word.setText("");
		s.findViewById(R.id.btn_search1).performClick();
		assertEquals("Please input keyWords", toast());
		assertEquals(View.GONE, s.loadingLayout.getVisibility());
		// An empty word on engine 2 keeps the last 3 results and hides the loading view.
		assertEquals(3, Search.songResults.size());
		search(s, 2, "Carl Wood");
		// A new search replaces the old results rather than adding to them.
		assertEquals(2, Search.songResults.size());
	}

	@Test
	public void wordsWithoutMatchesGiveEmptyLists() throws Exception {
		Search s = search(open(Search.class, null), 1, "zzzz");
		assertTrue(s.searchList.isEmpty());
		assertEquals(View.GONE, s.loadingLayout.getVisibility());
		// The load-more view stays visible even when there are no rows.
		assertEquals(View.VISIBLE, s.loadMoreLayout.getVisibility());
		search(s, 2, "zzzz");
		assertTrue(Search.songResults.isEmpty());
		assertEquals(View.GONE, s.loadingLayout.getVisibility());
	}

	@Test
	public void unreachableServerEndsBothSearchesWithoutRows() throws Exception {
		String port = System.getProperty("http.proxyPort");
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		// The proxy port points at a socket just closed, so every request is refused; the finally
		// block puts the old value back.
		System.setProperty("http.proxyPort", "" + closed.getLocalPort());
		try {
			Search s = search(open(Search.class, null), 2, "Anna Lee");
			assertTrue(Search.songResults.isEmpty());
			assertEquals(View.VISIBLE, s.loadMoreLayout.getVisibility());
			search(s, 1, "Anna Lee");
			assertTrue(s.searchList.isEmpty());
		} finally {
			System.setProperty("http.proxyPort", port);
		}
	}

	@Test
	public void linkPageWithoutALinkQueuesNothing() throws Exception {
		Search s = open(Search.class, null);
		app.sendBroadcast(new Intent("search.song.url.down").putExtra("urlpath", "http://mp3.sogou.com/")
				.putExtra("title", "Lost Song").putExtra("artist", "Nobody").putExtra("album", "None"));
		idle();
		// The link broadcast switches the screen to action mode 2 and starts the link check task.
		assertEquals(2, s.actionMode);
		waitFor(() -> s.linkCheckTask.getStatus() == AsyncTask.Status.FINISHED);
		assertEquals("I selected.", toast());
		assertNull(queued("Lost Song"));
	}

	@Test
	public void replacementsSkipWhatTheyInserted() {
		// The scan runs left to right: "aa" becomes "b" and the last "a" stays, so "aaa" gives
		// "ba".
		assertEquals("ba", Search.replaceAll("aaa", "aa", "b"));
		assertEquals("a+b&t=a+b", Search.replaceAll("a b&t=a b", "a b", "a+b"));
		// A null input gives null.
		assertNull(Search.replaceAll(null, "a", "b"));
		assertEquals("ba", SearchExpandableAdapter.replaceAll("aaa", "aa", "b"));
		// Without a match, the string comes back unchanged.
		assertEquals("xyz", SearchExpandableAdapter.replaceAll("xyz", "q", "b"));
	}
}
