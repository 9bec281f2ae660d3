/*
 * Cancels the exit dialog it was given when its button is tapped, leaving the LocalFavorite screen
 * open.
 */
package tallavik.banclk.bestcool;

import android.app.Dialog;
import android.view.View;

class LocalFavoriteCancelListener implements View.OnClickListener {
	final LocalFavorite localFavorite;
	final Dialog exitDialog;

	LocalFavoriteCancelListener(LocalFavorite localFavorite, Dialog dialog) {
		this.localFavorite = localFavorite;
		this.exitDialog=dialog;
	}

	@Override
	public void onClick(View v) {
		exitDialog.cancel();
	}

}
