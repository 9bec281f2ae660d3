package tallavik.banclk.bestcool;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

class ArtistDirectoryClickListener implements AdapterView.OnItemClickListener {
	final ArtistDirectory ads;

	ArtistDirectoryClickListener(ArtistDirectory adsr) {
		this.ads = adsr;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		Log.e("aaa", "aaaaaa---");
		Intent nIntent = new Intent();
		nIntent.putExtra("local_bundle_item", 1011);
		// The clicked position indexes artistsArray directly, so the array must keep the same
		// order as the list rows.
		nIntent.putExtra("mArtists", ads.artistsArray[position]);
		nIntent.setClass(ads, LocalAct.class);
		ads.startActivity(nIntent);
	}
}
