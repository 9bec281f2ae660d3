package tallavik.banclk.bestcool;

import android.view.View;

class LocalFavoriteFinishListener implements View.OnClickListener {
	final LocalFavorite localFavorite;

	LocalFavoriteFinishListener(LocalFavorite lfl) {
		this.localFavorite = lfl;
	}

	@Override
	public void onClick(View v) {
		// Closes only this screen; other activities keep running.
		localFavorite.finish();
	}

}
