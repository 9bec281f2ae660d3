/*
 * Opens the Player screen for the song chosen in the long-press menu, handing over the activity's
 * id, title, artist and album arrays with the selected position. The menu is then dismissed.
 */
package tallavik.banclk.bestcool;

import android.app.Dialog;
import android.content.Intent;
import android.util.Log;
import android.view.View;

class PlaySongListener implements View.OnClickListener {
	
	final LocalSongLongClickListener menu;
	final Dialog menuDialog;
	PlaySongListener (LocalSongLongClickListener listener, Dialog dialog){
		this.menu=listener;
		this.menuDialog=dialog;
	}

	@Override
	public void onClick(View v) {
		// position must be a valid index into dateModified, because this log line reads that entry
		// before the intent is built.
		Log.e("mDateModify", menu.activity.dateModified[menu.activity.position]);
		Intent nIntent = new Intent();
		nIntent.putExtra("mIds", menu.activity.ids);
		nIntent.putExtra("mTitles", menu.activity.titles);
		nIntent.putExtra("mArtists", menu.activity.artists);
		nIntent.putExtra("mAlbums", menu.activity.albums);
		nIntent.putExtra("position", menu.activity.position);
		// Player receives search_select as the string "11", not as an int.
		nIntent.putExtra("search_select", "11");
		nIntent.setClass(menu.activity, Player.class);
		menu.activity.startActivity(nIntent);
		menuDialog.dismiss();

	}

}
