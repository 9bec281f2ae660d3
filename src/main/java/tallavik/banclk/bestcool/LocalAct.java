/*
 * Shows songs from the device media store, chosen by the int code under KEY_ITEM, and lets a
 * long-press menu play, edit, delete, hide or favorite them. reloadList picks the query by code;
 * queryMedia runs it into mediaList, readRows copies each row into the parallel arrays, and
 * refreshList builds a fresh adapter from them. Played and favorite lists first read media ids
 * from MusicDbHelper, then query the store by those ids. The long-press listener writes position,
 * file and selectedPath here before the menu actions read them.
 */
package tallavik.banclk.bestcool;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import tallavik.banclk.bestcool.adapter.LocalSongsAdapter;
import tallavik.banclk.bestcool.bean.AppConfig;
import tallavik.banclk.bestcool.database.MusicDbHelper;
import tallavik.banclk.bestcool.util.LastFmUrls;

/**
 * Song list of the media store for the code under KEY_ITEM: 100 all songs, 102 played, 103
 * favorites, 104 title only, 105 downloads, 1011 the songs of the artist in "mArtists". Rows are
 * held in the parallel arrays ids, titles, artists, albums, dateModified and filePaths, indexed like
 * mediaList.
 */
public class LocalAct extends Activity {

	public static final String KEY_ITEM = "local_bundle_item";

	/**
	 * Set from the intent on each reload; 0 when the extra is missing, which matches no list.
	 */
	int bundleCode;
	TextView pageBarTitle;
	View titleLeftView, titleRightView;
	ListView listView;
	/**
	 * Row handed to setSelection after each adapter rebuild, so the list keeps its place.
	 */
	int scrollPosition;
	MusicDbHelper dbHelper;
	LocalSongsAdapter adapter;

	int[] ids;
	String[] titles;
	String[] artists;
	String[] albums;
	String[] dateModified;
	String[] filePaths;
	int position;
	File file;
	boolean isChecked;
	CheckBox checkBox;
	/**
	 * The adapter's checked-state map, replaced on every refreshList; the long-press listener
	 * reads it by row position as a Boolean.
	 */
	HashMap checkStates;
	String selectedPath;
	/**
	 * The current query result; readRows and removeTrack read it by the column order set in
	 * queryMedia.
	 */
	Cursor mediaList;

	// Read and written by OnlineSearchTask.
	int listType = 0;
	List songNames = new ArrayList();
	Calendar notifyTime;
	AppValues appValues;
	String artist;
	/**
	 * Used for the similar-artist lookup when the list has no artists.
	 */
	String defaultArtist = "Adele";
	int songCount;

	/**
	 * Stores the list code as an int extra for reloadList to read back; code 105, for example,
	 * opens the downloads list.
	 */
	public static Intent createIntent(Context context, int code) {
		Intent intent = new Intent(context, LocalAct.class);
		intent.putExtra(KEY_ITEM, code);
		return intent;
	}

	/**
	 * Drops row pos from the shown list only; the file and the media row stay.
	 */
	static void removeTrack(LocalAct act, Cursor mediaList, int pos) {
		// Keeps the column names and order, so readRows still finds id, path and date at indexes
		// 0, 4 and 6.
		MatrixCursor rest = new MatrixCursor(mediaList.getColumnNames());
		for (int i = 0; i < mediaList.getCount(); i++) {
			if (i != pos) {
				mediaList.moveToPosition(i);
				Object[] row = new Object[mediaList.getColumnCount()];
				for (int j = 0; j < row.length; j++) {
					// Every value is copied as a string; the id is parsed back by getInt when
					// readRows runs.
					row[j] = mediaList.getString(j);
				}
				rest.addRow(row);
			}
		}
		act.mediaList = rest;
		// With 5 rows and pos 2, rows 0, 1, 3 and 4 are kept and the arrays are rebuilt with 4
		// entries, so later positions shift down by one.
		act.readRows();
		act.refreshList();
	}

	/**
	 * Columns 1 title, 2 artist and 5 duration are read by the adapter.
	 */
	void queryMedia(String selection, String[] selectionArgs, String order) {
		mediaList = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
						MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM,
						MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION,
						MediaStore.Audio.Media.DATE_MODIFIED },
				selection, selectionArgs, order);
		// Warns on a null or empty result; the arrays are rebuilt only for a non-null cursor, so
		// after a null result they keep the previous list.
		if (mediaList == null || mediaList.getCount() == 0) {
			Toast.makeText(this, "no songs", Toast.LENGTH_SHORT).show();
		}
		if (mediaList != null) {
			readRows();
		}
	}

	void readRows() {
		int count = mediaList.getCount();
		ids = new int[count];
		titles = new String[count];
		artists = new String[count];
		albums = new String[count];
		filePaths = new String[count];
		dateModified = new String[count];
		// Duration at index 5 is not copied into an array.
		mediaList.moveToFirst();
		for (int i = 0; i < count; i++) {
			ids[i] = mediaList.getInt(0);
			titles[i] = mediaList.getString(1);
			artists[i] = mediaList.getString(2);
			albums[i] = mediaList.getString(3);
			filePaths[i] = mediaList.getString(4);
			dateModified[i] = mediaList.getString(6);
			// A missing album or artist becomes "unknown", so the adapter and the similar-artist
			// lookup never get null.
			if (albums[i] == null) {
				albums[i] = "unknown";
			}
			if (artists[i] == null) {
				artists[i] = "unknown";
			}
			mediaList.moveToNext();
		}
	}

	/**
	 * Shows the media rows whose ids the app database cursor holds in idColumn.
	 */
	void loadFromCursor(Cursor c, String idColumn) {
		// Two ids, 4 and 9, give "_id IN (?,?)" with args {"4","9"}, so the ids are bound rather
		// than written into the SQL.
		StringBuilder selection = new StringBuilder(MediaStore.Audio.Media._ID + " IN (");
		String[] args = new String[c.getCount()];
		// Reads every row of c from the first; c is not closed here.
		c.moveToFirst();
		for (int i = 0; i < args.length; i++) {
			args[i] = String.valueOf(c.getInt(c.getColumnIndex(idColumn)));
			selection.append(i == 0 ? "?" : ",?");
			c.moveToNext();
		}
		selection.append(")");
		queryMedia(selection.toString(), args, null);
		refreshList();
	}

	void refreshList() {
		// A new adapter each time; checkStates must come from this adapter, since the old map
		// belongs to the previous one.
		adapter = new LocalSongsAdapter(this, mediaList, ids, getPackageName(), artists, titles);
		checkStates = adapter.getCheckedStates();
		listView.setAdapter(adapter);
		listView.setSelection(scrollPosition);
	}

	void refreshChecked(int pos) {
		adapter.updateFavorite(pos);
	}

	/**
	 * Deletes the file and its media row.
	 */
	void deleteSong(String path) {
		// The file is removed first, then the media row whose path matches exactly.
		new File(path).delete();
		getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				MediaStore.Audio.Media.DATA + " = ?", new String[] { path });
	}

	/**
	 * A random one of the first count names.
	 */
	String pickName(List names, int count) {
		// Math.random() is below 1, so the index runs from 0 to count-1: count 5 and 0.73 give
		// 3.65, cast to 3.
		return (String) names.get((int) (Math.random() * count));
	}

	/**
	 * Loads the list for the code under KEY_ITEM, as after a confirmed delete.
	 */
	void reloadList() {
		// Same codes as DeleteYesListener, but here the artist name is bound as a query argument,
		// so quotes need no doubling.
		bundleCode = getIntent().getIntExtra(KEY_ITEM, 0);
		if (bundleCode == 100) {
			pageBarTitle.setText("Local Songs");
			queryMedia(null, null, MediaStore.Audio.Media._ID + " DESC");
			refreshList();
		} else if (bundleCode == 102) {
			pageBarTitle.setVisibility(View.VISIBLE);
			pageBarTitle.setText("All Played");
			Cursor c = dbHelper.queryPlayed();
			loadFromCursor(c, "play_id");
			c.close();
		} else if (bundleCode == 103) {
			if (1 == getIntent().getIntExtra("fav_title", 0)) {
				titleLeftView.setVisibility(View.GONE);
				titleRightView.setVisibility(View.GONE);
			}
			pageBarTitle.setText("Favorite Songs");
			loadFromCursor(dbHelper.queryFavorites(), "enjoy_id");
		} else if (bundleCode == 104) {
			// Code 104 only sets the title and leaves the list as it was.
			pageBarTitle.setText("Favorite Artists");
		} else if (bundleCode == 105) {
			pageBarTitle.setText("My Downloads");
			queryMedia(MediaStore.Audio.Media.DATA + " like ?",
					new String[] { AppConfig.getMusicDirPath() + "%" },
					MediaStore.Audio.Media._ID + " DESC");
			refreshList();
		}
		// Tested on its own after the chain; none of the codes above equals 1011.
		if (bundleCode == 1011) {
			pageBarTitle.setText("Artist Songs");
			queryMedia("artist = ?", new String[] { getIntent().getStringExtra("mArtists") }, null);
			refreshList();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.local_act);
		pageBarTitle = (TextView) findViewById(R.id.local_act_title);
		titleLeftView = findViewById(R.id.local_act_left);
		titleRightView = findViewById(R.id.local_act_right);
		listView = (ListView) findViewById(R.id.local_act_list);
		listView.setOnScrollListener(new ListScrollListener(this));
		listView.setOnItemLongClickListener(new LocalSongLongClickListener(this));
		// Must exist before reloadList, whose played and favorite branches query it.
		dbHelper = new MusicDbHelper(this, getPackageName() + ".db", null, 1);
		appValues = (AppValues) getApplicationContext();

		// Runs before the artist lookup below, because readRows fills artists.
		reloadList();

		// Similar artists of the first artist in the list feed the daily recommendation.
		if (artists != null && artists.length > 0) {
			artist = artists[0];
		}
		String url = LastFmUrls.similarArtistsUrl(artist != null ? artist : defaultArtist);
		// OnlineSearchTask gets the whole activity and works with its fields.
		new OnlineSearchTask(this).execute(new String[] { url });
	}
}
