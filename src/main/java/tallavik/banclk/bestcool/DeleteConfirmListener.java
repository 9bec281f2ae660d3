/*
 * Turns a tap on the delete entry into a Yes/No confirmation whose Yes action is handled by
 * DeleteYesListener. The song menu dialog is then cancelled.
 */
package tallavik.banclk.bestcool;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;

class DeleteConfirmListener implements View.OnClickListener {
	final LocalSongLongClickListener menu;
	final Dialog menuDialog;
	DeleteConfirmListener (LocalSongLongClickListener menu, Dialog dialog){
		this.menu=menu;
		this.menuDialog=dialog;
	}

	@Override
	public void onClick(View v) {
		new AlertDialog.Builder(menu.activity).setTitle("Delete")
				.setMessage("Really want to delete from sd card?").setPositiveButton(
						"Yes", new DeleteYesListener(this)).setNegativeButton(
						"No", null).create().show();
		menuDialog.cancel();
	}
}
