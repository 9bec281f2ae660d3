/*
 * Queries the external media store for every audio row (id, title, artist, file path) and shows
 * each as title over artist in a two-line list. The cursor field is filled in onCreate and read
 * again on each tap, which moves it to the tapped row and starts RingdroidEditActivity with that
 * row's file path under EXTRA_PATH.
 */
package tallavik.banclk.bestcool.editor;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

/**
 * Lists the songs of the media store; a tap opens the ringtone editor on that file.
 */
public class RingdroidSelectActivity extends ListActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String[] projection = { MediaStore.Audio.Media._ID,
				MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
				MediaStore.Audio.Media.DATA };
		// With no selection and no sort order, the query is unfiltered and comes back in the
		// provider's default order; managedQuery ties the cursor to the activity's lifecycle.
		cursor = managedQuery(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				projection, null, null, null);
		setListAdapter(new SimpleCursorAdapter(this,
				android.R.layout.simple_list_item_2, cursor, new String[] {
						MediaStore.Audio.Media.TITLE,
						MediaStore.Audio.Media.ARTIST }, new int[] {
						android.R.id.text1, android.R.id.text2 }));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// List positions match cursor rows one to one through the adapter, so the position picks
		// the row whose DATA column is sent.
		cursor.moveToPosition(position);
		Intent intent = new Intent(this, RingdroidEditActivity.class);
		intent.putExtra(RingdroidEditActivity.EXTRA_PATH, cursor.getString(
				cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA)));
		startActivity(intent);
	}

	Cursor cursor;
}
