/*
 * Displays one song chart and caches it on external storage as a serialized list in
 * chartDir/list<N>.txt, where N is the chart index. start packs url, key and index into the
 * intent, and onCreate reads key and index and prepares views. Each onStart calls loadList, which
 * reads the cache or calls fetchChart. fetchChart runs SongListSearchTask when key is 1 and
 * SearchResultTask otherwise. The tasks report back through onSongFound, which adds rows to the
 * adapter, and onFinished, which writes items to the cache file for chartIndex. Cache files are
 * read only through openListStream, which accepts a fixed set of classes.
 */
package tallavik.banclk.bestcool;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

import tallavik.banclk.bestcool.bean.AppConfig;
import tallavik.banclk.bestcool.bean.ConfigItem;
import tallavik.banclk.bestcool.bean.Playlist;
import tallavik.banclk.bestcool.search.MusicListener;
import tallavik.banclk.bestcool.search.SearchListener;
import tallavik.banclk.bestcool.search.SearchResultTask;
import tallavik.banclk.bestcool.search.SongListSearchTask;
import tallavik.banclk.bestcool.util.DirectoryUtils;
import tallavik.banclk.bestcool.util.FileCache;

public class HotList extends Activity implements SearchListener, MusicListener {

	HotListAdapter adapter;
	ListView listView;
	SearchResultTask chartTask = null;
	SongListSearchTask tagChartTask = null;
	private TextView loadingLabel;
	private ProgressBar progressBar;
	TextView loadingText;
	int chartKey, chartIndex;
	File listFile;
	ArrayList items;
	ArrayList loadedItems;
	String chartDir;

	/**
	 * fetchChart reads the "u" extra, and onCreate reads key and index. For example, key 1 and
	 * index 3 selects SongListSearchTask and the cache file list3.txt.
	 */
	public static void start(Context context, String url, int key, int index) {

		Intent intent = new Intent(context, HotList.class);
		intent.putExtra("u", url);
		intent.putExtra("key", key);
		intent.putExtra("index", index);
		context.startActivity(intent);
	}

	@Override
	public void onSearchStarted() {
	}

	/**
	 * Nothing is written when items is empty, so a chart with no cache file is fetched again on
	 * the next start. Write errors are printed, and the finally block closes the stream if it was
	 * opened.
	 */
	public void saveList(String chartFile) {
		ObjectOutputStream outputStream = null;
		try {
			if (items.size() > 0) {
				Log.e("====dfdfdfdf", "dfdkdkfkdfkd");
				outputStream = new ObjectOutputStream(new FileOutputStream(
						chartFile));
				outputStream.writeObject(items);
				outputStream.flush();
				outputStream.close();
			}

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (outputStream != null)
					outputStream.close();
			} catch (IOException e) {
			}
		}

	}

	// Reads the cached chart list if present, otherwise starts fetching it
	public void loadList(String dir, String file) {
		ObjectInputStream inputStream = null;
		// file begins with a slash, as in "/list0.txt". File(dir, file) and the string dir + file
		// used below therefore name the same path, chartDir/list0.txt.
		listFile = new File(dir, file);

		if (listFile.exists()) {
			Log.e("readObject", "start");
			progressBar.setVisibility(View.GONE);
			loadingLabel.setVisibility(View.GONE);
			try {
				inputStream = openListStream(dir + file);

				// If reading fails, the file is dropped and the chart fetched again.
				loadedItems = (ArrayList) inputStream.readObject();
				items = loadedItems;
				inputStream.close();

			} catch (Exception e) {
				e.printStackTrace();
				try {
					if (inputStream != null)
						inputStream.close();
				} catch (IOException closeError) {
				}
				// The retry happens only if the delete succeeds. The file is then gone, so the
				// recursive call takes the fetch branch and cannot recurse again. If the delete
				// fails, items keeps its previous value.
				if (listFile.delete())
					loadList(dir, file);
			}

		} else {
			progressBar.setVisibility(View.VISIBLE);
			loadingLabel.setVisibility(View.VISIBLE);
			items = new ArrayList();
			// A fetch still running from an earlier start would fill this list too.
			if (chartTask != null)
				chartTask.cancel(true);
			if (tagChartTask != null)
				tagChartTask.cancel(true);
			fetchChart();
		}
	}

	/**
	 * resolveClass admits only ArrayList, String, the listed boxed number and boolean types, and
	 * classes in the bean package. Any other class named in the stream raises
	 * InvalidClassException, which loadList handles by deleting the file and fetching again.
	 */
	private static ObjectInputStream openListStream(String path)
			throws IOException {
		return new ObjectInputStream(new FileInputStream(path)) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc)
					throws IOException, ClassNotFoundException {
				String name = desc.getName();
				if (name.equals("java.util.ArrayList")
						|| name.equals("java.lang.String")
						|| name.equals("java.lang.Number")
						|| name.equals("java.lang.Integer")
						|| name.equals("java.lang.Long")
						|| name.equals("java.lang.Boolean")
						|| name.startsWith("tallavik.banclk.bestcool.bean.")) {
					return super.resolveClass(desc);
				}
				throw new InvalidClassException(name, "Unexpected class in list file");
			}
		};
	}

	@Override
	public void onSongFound(Playlist s) {
		// The centre text is hidden when the first result arrives. Results that arrive while
		// adapter is null are dropped.
		if (findViewById(R.id.hot_center_text).getVisibility() != View.GONE) {
			findViewById(R.id.hot_center_text).setVisibility(View.GONE);
		}
		if (adapter != null) {
			Log.e("Music", "mAdapter.add : " + s.title);
			ConfigItem item = new ConfigItem();
			item.setKey(s.title);
			item.setValue(s.singer);
			adapter.addItem(item);
		}
	}

	@Override
	public void onFinished(boolean failed) {
		{
			if (FileCache.isSdCardMounted()) {
				if (chartIndex == 0)
					saveList(chartDir + "/list0.txt");
				if (chartIndex == 1)
					saveList(chartDir + "/list1.txt");
				if (chartIndex == 2)
					saveList(chartDir + "/list2.txt");
				if (chartIndex == 3)
					saveList(chartDir + "/list3.txt");
				if (chartIndex == 4)
					saveList(chartDir + "/list4.txt");
				if (chartIndex == 5)
					saveList(chartDir + "/list5.txt");
				if (chartIndex == 6)
					saveList(chartDir + "/list6.txt");
				if (chartIndex == 7)
					saveList(chartDir + "/list7.txt");
				if (chartIndex == 8)
					saveList(chartDir + "/list8.txt");
				if (chartIndex == 9)
					saveList(chartDir + "/list9.txt");
				if (chartIndex == 10)
					saveList(chartDir + "/list10.txt");
				if (chartIndex == 11)
					saveList(chartDir + "/list11.txt");
				if (chartIndex == 12)
					saveList(chartDir + "/list12.txt");
				if (chartIndex == 13)
					saveList(chartDir + "/list13.txt");
				if (chartIndex == 14)
					saveList(chartDir + "/list14.txt");
				if (chartIndex == 15)
					saveList(chartDir + "/list15.txt");
				if (chartIndex == 16)
					saveList(chartDir + "/list16.txt");
				if (chartIndex == 17)
					saveList(chartDir + "/list17.txt");
				if (chartIndex == 18)
					saveList(chartDir + "/list18.txt");
				if (chartIndex == 19)
					saveList(chartDir + "/list19.txt");
				if (chartIndex == 20)
					saveList(chartDir + "/list20.txt");
				if (chartIndex == 21)
					saveList(chartDir + "/list21.txt");
				if (chartIndex == 22)
					saveList(chartDir + "/list22.txt");
			}
		}
	}

	public void fetchChart() {
		ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		connectivity.getActiveNetworkInfo();

		boolean offline = false;
		if (connectivity.getActiveNetworkInfo() != null) {
			// offline ends up true when there is no active network or it is unavailable, and the
			// activity then closes.
			offline = !connectivity.getActiveNetworkInfo().isAvailable();
		} else {
			offline = true;
		}

		// With no active network, or one reported unavailable, the activity closes instead of
		// fetching. Both tasks receive the same two-element argument, "2" followed by the chart
		// url.
		if (offline) {
			finish();
		} else if (chartKey == 1) {
			tagChartTask = new SongListSearchTask(this);
			tagChartTask
					.execute(new String[] { "2",
							getIntent().getExtras().getString("u") });
			Log.e("runing task02", "-------");
		} else {
			Log.e("runing task01", "-------");
			chartTask = new SearchResultTask(this);
			chartTask.execute(new String[] { "2",
					getIntent().getExtras().getString("u") });
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hot_main_item);
		chartDir = AppConfig.getMusicDirPath() + "/chart";
		progressBar = (ProgressBar) findViewById(R.id.loading_progress);
		loadingLabel = (TextView) findViewById(R.id.loading);
		// The chart directory is created only when external storage is mounted, and the file reads
		// and writes here have the same precondition.
		if (FileCache.isSdCardMounted()) {
			File file = new File(chartDir);
			if (!file.exists()) {
				Log.e("hotlist chart", "" + file.exists());
				DirectoryUtils.ensureDirectory(file);
			}
		}
		Bundle bundle = getIntent().getExtras();
		// Without extras, chartKey and chartIndex stay 0, which means SearchResultTask and
		// list0.txt.
		if (bundle != null) {
			chartKey = bundle.getInt("key");
			chartIndex = bundle.getInt("index");
		}
		// The service is started by an implicit action, with chartDir passed as the "path" extra.
		Intent intent = new Intent();
		intent.setAction("tallavik.banclk.bestcool.HOT_NOTIFICATION_SERVICE");
		intent.putExtra("path", chartDir);
		startService(intent);
		loadingText = (TextView) findViewById(R.id.loading);
		listView = (ListView) findViewById(R.id.hot_main_items);
		loadingText.setText("Loading...");

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.list_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDestroy() {

		// A running chart task is cancelled here.
		if (chartTask != null)
			if (chartTask.getStatus() != AsyncTask.Status.FINISHED)
				chartTask.cancel(true);
		// Unlike chartTask, tagChartTask is cancelled without a status check. Cancelling a
		// finished AsyncTask has no effect.
		if (tagChartTask != null)
			tagChartTask.cancel(true);

		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.Setting:
			Intent intent = new Intent();
			intent.setClass(this, Setting.class);
			startActivity(intent);
			break;

		}
		return true;
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (FileCache.isSdCardMounted()) {
			if (chartIndex == 0) {
				loadList(chartDir, "/list0.txt");
			} else if (chartIndex == 1) {
				loadList(chartDir, "/list1.txt");
			} else if (chartIndex == 2) {
				loadList(chartDir, "/list2.txt");
			} else if (chartIndex == 3) {
				loadList(chartDir, "/list3.txt");
			} else if (chartIndex == 4) {
				loadList(chartDir, "/list4.txt");
			} else if (chartIndex == 5) {
				loadList(chartDir, "/list5.txt");
			} else if (chartIndex == 6) {
				loadList(chartDir, "/list6.txt");
			} else if (chartIndex == 7) {
				loadList(chartDir, "/list7.txt");
			} else if (chartIndex == 8) {
				loadList(chartDir, "/list8.txt");
			} else if (chartIndex == 9) {
				loadList(chartDir, "/list9.txt");
			} else if (chartIndex == 10) {
				loadList(chartDir, "/list10.txt");
			} else if (chartIndex == 11) {
				loadList(chartDir, "/list11.txt");
			} else if (chartIndex == 12) {
				loadList(chartDir, "/list12.txt");
			} else if (chartIndex == 13) {
				loadList(chartDir, "/list13.txt");
			} else if (chartIndex == 14) {
				loadList(chartDir, "/list14.txt");
			} else if (chartIndex == 15) {
				loadList(chartDir, "/list15.txt");
			} else if (chartIndex == 16) {
				loadList(chartDir, "/list16.txt");
			} else if (chartIndex == 17) {
				loadList(chartDir, "/list17.txt");
			} else if (chartIndex == 18) {
				loadList(chartDir, "/list18.txt");
			} else if (chartIndex == 19) {
				loadList(chartDir, "/list19.txt");
			} else if (chartIndex == 20) {
				loadList(chartDir, "/list20.txt");
			} else if (chartIndex == 21) {
				loadList(chartDir, "/list21.txt");
			} else if (chartIndex == 22) {
				loadList(chartDir, "/list22.txt");
			}
		}
		// The adapter is created after loadList returns. Task results are delivered later, and
		// onSongFound skips them while the adapter is still null.
		adapter = new HotListAdapter(this, this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new HotListItemClickListener(this));
	}

}
