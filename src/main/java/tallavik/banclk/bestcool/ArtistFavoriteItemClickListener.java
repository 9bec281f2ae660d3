/*
 * Opens the LocalAct screen for the artist tapped in the ArtistFavorite list, with a
 * local_bundle_item extra of 1011.
 */
package tallavik.banclk.bestcool;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

class ArtistFavoriteItemClickListener implements AdapterView.OnItemClickListener {
	
	final ArtistFavorite artistFavorite;
	
	ArtistFavoriteItemClickListener(ArtistFavorite artistFavorite){
		this.artistFavorite=artistFavorite;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		Log.e("aaa", "aaaaaa---");
		Intent nIntent = new Intent();
		nIntent.putExtra("local_bundle_item", 1011);
		// The tapped position indexes artistNames directly, so that array must hold one name per
		// list row, in the same order.
		nIntent.putExtra("mArtists", artistFavorite.artistNames[position]);
		nIntent.setClass(artistFavorite, LocalAct.class);
		artistFavorite.startActivity(nIntent);
	}

}
