/*
 * Opens the EditTags screen for the song selected in the long-press menu. It passes the activity's
 * id, title, artist, album and path arrays, the position, the file and a media-store content URI
 * built from the song's id.
 */
package tallavik.banclk.bestcool;

import android.app.Dialog;
import android.content.ContentUris;
import android.content.Intent;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;

class EditTagsListener implements View.OnClickListener {
	
	final LocalSongLongClickListener menu;
	final Dialog menuDialog;
	EditTagsListener (LocalSongLongClickListener menu, Dialog dialog){
		this.menu=menu;
		this.menuDialog=dialog;
	}

	@Override
	public void onClick(View v) {
		// The editor opens only when filePaths is set and the selected file exists on disk. The
		// menu is dismissed in either case.
		if (menu.activity.filePaths != null && menu.activity.file.exists()) {
			Intent i = new Intent(menu.activity, EditTags.class);
			i.putExtra("mIds", menu.activity.ids);
			i.putExtra("mTitles", menu.activity.titles);
			i.putExtra("mArtists", menu.activity.artists);
			i.putExtra("mAlbums", menu.activity.albums);
			i.putExtra("filename", menu.activity.file);
			i.putExtra("position", menu.activity.position);
			i.putExtra("mFpath", menu.activity.filePaths);
			// The URI appends ids[position] to the external audio content URI and is passed as a
			// string.
			i.putExtra("uri", ContentUris.withAppendedId(
					MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
					menu.activity.ids[menu.activity.position]).toString());
			Log.e("mFile", String.valueOf(menu.activity.file) + "");
			menu.activity.startActivity(i);
		}
		menuDialog.dismiss();

	}

}
