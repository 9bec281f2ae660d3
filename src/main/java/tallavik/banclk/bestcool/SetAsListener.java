/*
 * Replaces the song menu with a "Set As" chooser offering ringtone, notification, alarm or cancel.
 * SetAsOptionListener handles the picks.
 */
package tallavik.banclk.bestcool;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;

class SetAsListener implements View.OnClickListener {
	final LocalSongLongClickListener menu;
	final Dialog menuDialog;
	SetAsListener(LocalSongLongClickListener menu, Dialog dialog){
		this.menu=menu;
		this.menuDialog=dialog;
	}

	@Override
	public void onClick(View v) {

		// This order fixes the index SetAsOptionListener receives: 0 for ringtone through 3 for
		// Cancel.
		CharSequence[] setAsArray = { "Set as Ringtone", "Set as Notification",
				"Set as Alarm", "Cancel" };
		new AlertDialog.Builder(menu.activity).setItems(setAsArray,
				new SetAsOptionListener(this)).setTitle("Set As").create().show();
		menuDialog.cancel();

	}

}
