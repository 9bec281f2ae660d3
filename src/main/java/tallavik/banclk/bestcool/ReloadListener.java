/*
 * Reloads the activity's song list from the long-press menu, then dismisses that menu.
 */
package tallavik.banclk.bestcool;

import android.app.Dialog;
import android.view.View;

class ReloadListener implements View.OnClickListener {

	final LocalSongLongClickListener menu;
	final Dialog menuDialog;
	ReloadListener(LocalSongLongClickListener menu, Dialog dialog) {
		this.menu=menu;
		this.menuDialog=dialog;
	}

	@Override
	public void onClick(View v) {
		menu.activity.reloadList();
		menuDialog.dismiss();
	}

}
