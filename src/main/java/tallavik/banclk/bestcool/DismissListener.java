/*
 * Dismisses the song menu dialog it was built with when its button is tapped.
 */
package tallavik.banclk.bestcool;

import android.app.Dialog;
import android.view.View;

class DismissListener implements View.OnClickListener {
	
	final LocalSongLongClickListener menu;
	final Dialog menuDialog;
	DismissListener (LocalSongLongClickListener menu, Dialog dialog){
		this.menu=menu;
		this.menuDialog=dialog;
	}

	@Override
	public void onClick(View v) {
		menuDialog.dismiss();

	}

}
