/*
 * Removes the track at the menu's current position from the activity's mediaList through
 * LocalAct.removeTrack, then cancels the menu dialog.
 */
package tallavik.banclk.bestcool;

import android.app.Dialog;
import android.view.View;

class RemoveTrackListener implements View.OnClickListener {
	
	final LocalSongLongClickListener menu;
	final Dialog menuDialog;
	RemoveTrackListener (LocalSongLongClickListener menu, Dialog dialog){
		this.menu=menu;
		this.menuDialog=dialog;
	}

	@Override
	public void onClick(View v) {

		LocalAct.removeTrack(menu.activity,
				menu.activity.mediaList, menu.activity.position);
		menuDialog.cancel();
	}

}
