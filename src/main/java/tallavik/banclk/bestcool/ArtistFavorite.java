/*
 * Lists the favorite artist names stored in the app's artist database and hands taps to
 * ArtistFavoriteItemClickListener, which gets this activity and so can read artistNames by
 * position. The names are copied into an array first, so the cursor and helper can be closed
 * before the adapter is built.
 */
package tallavik.banclk.bestcool;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import tallavik.banclk.bestcool.database.ArtistDbHelper;

/**
 * Lists the artists saved by the artist directory's checkboxes; a tap lists that artist's songs.
 */
public class ArtistFavorite extends Activity {
	String[] artistNames;
	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.local);
		listView = (ListView) findViewById(R.id.local_list);

		// The file name joins the package name and "artist.db" with no separator, so package a.b
		// gives a.bartist.db.
		ArtistDbHelper helper = new ArtistDbHelper(this, getPackageName() + "artist.db", null, 1);
		Cursor c = helper.queryArtists();
		artistNames = new String[c.getCount()];
		// Column 1 is artistname.
		for (int i = 0; c.moveToNext(); i++) {
			artistNames[i] = c.getString(1);
		}
		c.close();
		helper.close();

		listView.setAdapter(new ArrayAdapter<String>(this, R.layout.local_item, R.id.local_title, artistNames));
		listView.setOnItemClickListener(new ArtistFavoriteItemClickListener(this));
	}
}
