/*
 * Closes the LocalFavorite screen by finishing that activity when its button is tapped.
 */
package tallavik.banclk.bestcool;

import android.view.View;

class LocalFavoriteFinishListener implements View.OnClickListener {
	final LocalFavorite localFavorite;

	LocalFavoriteFinishListener(LocalFavorite localFavorite) {
		this.localFavorite = localFavorite;
	}

	@Override
	public void onClick(View v) {
		localFavorite.finish();
	}

}
