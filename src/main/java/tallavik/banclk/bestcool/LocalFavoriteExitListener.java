/*
 * Shuts the whole app process down with System.exit(0) when its button is tapped.
 */
package tallavik.banclk.bestcool;

import android.view.View;

class LocalFavoriteExitListener implements View.OnClickListener {
	final LocalFavorite localFavorite;

	LocalFavoriteExitListener(LocalFavorite localFavorite) {
		this.localFavorite = localFavorite;
	}

	@Override
	public void onClick(View v) {
		System.exit(0);
		localFavorite.finish();
	}

}
