package tallavik.banclk.bestcool;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

class LocalFavoriteItemClickListener implements AdapterView.OnItemClickListener {
	final LocalFavorite localFavorite;

	LocalFavoriteItemClickListener(LocalFavorite localFavorite) {
		this.localFavorite = localFavorite;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		Intent nIntent;
		// Positions past the rows list are ignored. Only rows 0 and 1 open a screen, each
		// tagged with its own local_bundle_item value.
		if (pos < localFavorite.rows.size()) {
			if (pos == 0) {
				nIntent = new Intent(localFavorite, LocalAct.class);
				nIntent.putExtra("local_bundle_item", 103);
				localFavorite.startActivity(nIntent);
			} else if(pos == 1){
				nIntent = new Intent(localFavorite, ArtistFavorite.class);
				nIntent.putExtra("local_bundle_item", 104);
				localFavorite.startActivity(nIntent);
			}
		}

	}
}
