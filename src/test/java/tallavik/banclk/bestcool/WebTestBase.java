package tallavik.banclk.bestcool;

import static org.robolectric.Shadows.shadowOf;
import static tallavik.banclk.bestcool.LocalTestBase.waitFor;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;


import standin.StandIns;
import tallavik.banclk.bestcool.bean.AppConfig;
import tallavik.banclk.bestcool.database.HistoryDbHelper;
import tallavik.banclk.bestcool.download.DownloadedContract;
import tallavik.banclk.bestcool.download.DownloadQueueContract;

/** Stand-ins and pumps shared by the web tests (search, charts, artist screen). */
abstract class WebTestBase {
	Application app;

	@Before
	public void setUpWeb() {
		app = RuntimeEnvironment.getApplication();
		StandIns.install(app);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Statics outlive a test: the busy flag and mode 2's shared list.
		AppConfig.searchIdle = true;
		Search.songResults.clear();
		// An earlier test's artist infos would be shown from the cache instead of fetched.
		File[] cached = new File(Search.albumArtDir).listFiles();
		for (int i = 0; cached != null && i < cached.length; i++)
			cached[i].delete();
	}

	/** Picks the engine (1 "I", 2 "II"), types the word, searches and waits for the list. */
	static Search search(Search s, int engine, String word) throws InterruptedException {
		Spinner sp = (Spinner) s.findViewById(R.id.select_engine);
		sp.setSelection(engine - 1);
		sp.getOnItemSelectedListener().onItemSelected(sp, null, engine - 1, engine - 1);
		((EditText) s.findViewById(R.id.search_edit)).setText(word);
		s.findViewById(R.id.btn_search1).performClick();
		waitFor(() -> AppConfig.searchIdle);
		return s;
	}

	/** Lays the list out so its rows get bound. */
	static <L extends AbsListView> L laidOut(L lv) {
		lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 480, 3000);
		return lv;
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The urlpath of each broadcast with this action (a result row's Play or Download) so far. */
	List<String> sentUrls(String action) {
		List<String> urls = new ArrayList<>();
		for (Intent i : shadowOf(app).getBroadcastIntents())
			if (action.equals(i.getAction()))
				urls.add(i.getStringExtra("urlpath"));
		return urls;
	}

	/** The newest play-history row as "title|artist|album". */
	String lastPlayed() {
		Cursor c = new HistoryDbHelper(app, "historylist.db", null, 1).queryPlayHistory();
		try {
			return c.moveToLast() ? c.getString(1) + "|" + c.getString(2) + "|" + c.getString(3) : null;
		} finally {
			c.close();
		}
	}

	/** The download URI queued for the title (download queue, else the finished list), or null. */
	String queued(String title) {
		for (Uri uri : new Uri[] {DownloadQueueContract.CONTENT_URI, DownloadedContract.CONTENT_URI}) {
			Cursor c = app.getContentResolver().query(uri, new String[] {"uri"}, "title=?",
					new String[] {title}, null);
			if (c != null) {
				try {
					if (c.moveToFirst())
						return c.getString(0);
				} finally {
					c.close();
				}
			}
		}
		return null;
	}
}
