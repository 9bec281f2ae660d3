/*
 * Flips the menu's song between checked and unchecked. It sets the checkbox to the opposite of
 * isChecked, stores that opposite in checkStates at the current position, refreshes that row and
 * cancels the menu.
 */
package tallavik.banclk.bestcool;

import android.app.Dialog;
import android.view.View;

class ToggleFavoriteListener implements View.OnClickListener {
	
	final LocalSongLongClickListener menu;
	final Dialog menuDialog;
	ToggleFavoriteListener (LocalSongLongClickListener menu, Dialog dialog){
		this.menu=menu;
		this.menuDialog=dialog;
	}

	@Override
	public void onClick(View v) {
		if (menu.activity.isChecked) {
			menu.activity.checkBox.setChecked(false);

		} else
			menu.activity.checkBox.setChecked(true);
		menu.activity.checkStates.put(menu.activity.position,
				!menu.activity.isChecked);
		menu.activity.refreshChecked(menu.activity.position);
		menuDialog.cancel();

	}

}
