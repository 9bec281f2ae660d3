/*
 * Opens the artist screen for one artist name and waits for its search results. It then checks the
 * laid-out rows and both choices of the dialog a row tap opens. Item 0 starts NetPlayer with the
 * song's title, URL and search_select extras. Item 1 shows a download toast and queues the song.
 * open and waitFor come from LocalTestBase, and the other helpers are inherited.
 */
package tallavik.banclk.bestcool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tallavik.banclk.bestcool.LocalTestBase.open;
import static tallavik.banclk.bestcool.LocalTestBase.waitFor;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The artist screen as NetPlayer's cover, Player's menu and the artist notice open it. */
@RunWith(RobolectricTestRunner.class)
public class ArtistInfosTest extends WebTestBase {

	@Test
	public void listsTheArtistsSongsAndOffersPlayAndDownload() throws Exception {
		ArtistInfos a = open(ArtistInfos.class,
				new Intent(app, ArtistInfos.class).putExtra("artist", "Bo Chen"));
		// results stays null until the search has finished, so the rows are only read after it is
		// set.
		waitFor(() -> a.results != null);
		ListView lv = laidOut(a.getListView());
		assertEquals(3, lv.getCount());
		assertEquals("Red River - Bo Chen", text(lv.getChildAt(0), R.id.search_info));
		assertEquals("3.6M", text(lv.getChildAt(0), R.id.search_size));

		// The position passed picks the row, and the dialog item chosen next decides between
		// playing and downloading.
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent play = next(a);
		assertEquals(NetPlayer.class.getName(), play.getComponent().getClassName());
		assertEquals("Red River", play.getStringExtra("title"));
		assertEquals("http://stream4.qqmusic.qq.com/30004.mp3", play.getStringExtra("url"));
		assertEquals("ss", play.getStringExtra("search_select"));

		// The third row is downloaded so that its queued URI can be checked for the query string
		// added to its link.
		lv.performItemClick(lv.getChildAt(2), 2, 2);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("Download started: City Lights", toast());
		// qzone links carry the page's LongTailKey.
		String uri = queued("City Lights");
		assertTrue(uri, uri.startsWith("http://x.music.qzone.qq.com/6/30006.mp3?t=")
				&& uri.endsWith("&fromtag=10"));
	}
}
