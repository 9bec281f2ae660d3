package tallavik.banclk.bestcool;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.ListView;

import java.util.Arrays;
import java.util.TreeSet;

import tallavik.banclk.bestcool.adapter.ArtistsAdapter;

/**
 * Lists the distinct artists of the media store, sorted, each with its song count.
 */
public class ArtistDirectory extends Activity {
	String[] artistsArray;
	int[] counts;
	Cursor cursor;
	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.local);
		listView = (ListView) findViewById(R.id.local_list);

		cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.ARTIST },
				null, null, null);
		TreeSet<String> set = new TreeSet<String>();
		while (cursor.moveToNext()) {
			if (cursor.getString(1) != null) {
				set.add(cursor.getString(1));
			}
		}
		artistsArray = set.toArray(new String[set.size()]);
		counts = new int[artistsArray.length];
		cursor.moveToPosition(-1);
		while (cursor.moveToNext()) {
			if (cursor.getString(1) != null) {
				counts[Arrays.binarySearch(artistsArray, cursor.getString(1))]++;
			}
		}

		// The adapter seeds one state per cursor row, and the cursor has at least one row per
		// artist.
		listView.setAdapter(new ArtistsAdapter(this, artistsArray.clone(), counts, getPackageName(), cursor));
		listView.setOnItemClickListener(new ArtistDirectoryClickListener(this));
	}
}
