/*
 * Opens the LocalAct screen for the artist tapped in the ArtistDirectory list, with a
 * local_bundle_item extra of 1011.
 */
package tallavik.banclk.bestcool;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

class ArtistDirectoryClickListener implements AdapterView.OnItemClickListener {
	final ArtistDirectory directory;

	ArtistDirectoryClickListener(ArtistDirectory directory) {
		this.directory = directory;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		Log.e("aaa", "aaaaaa---");
		Intent nIntent = new Intent();
		nIntent.putExtra("local_bundle_item", 1011);
		// The tapped list position indexes artistsArray directly, so the array must line up row
		// for row with the list.
		nIntent.putExtra("mArtists", directory.artistsArray[position]);
		nIntent.setClass(directory, LocalAct.class);
		directory.startActivity(nIntent);
	}
}
