/*
 * Opens the song menu on a long press; each of the eight buttons gets this listener and the
 * dialog, so its action can reach the activity and the dialog.
 */
package tallavik.banclk.bestcool;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;

import java.io.File;

class LocalSongLongClickListener implements AdapterView.OnItemLongClickListener {
	final LocalAct activity;

	LocalSongLongClickListener(LocalAct activity) {
		this.activity = activity;
	}

	/**
	 * Remembers the pressed row in the activity, then opens the song menu whose eight buttons act
	 * on that row.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) {
		// The menu actions run later and read these fields rather than the row itself.
		activity.position = pos;
		activity.file = new File(activity.filePaths[pos]);
		activity.checkBox = (CheckBox) activity.adapter.getCheckBoxes().get(pos);
		// Unboxing needs an entry for pos in checkStates, so the adapter's map must cover every
		// row.
		activity.isChecked = (Boolean) activity.checkStates.get(pos);
		activity.selectedPath = activity.filePaths[pos];

		Dialog dlg = new Dialog(activity, R.style.dialog);
		dlg.setContentView(R.layout.local_menu);
		dlg.findViewById(R.id.menu_play).setOnClickListener(new PlaySongListener(this, dlg));
		dlg.findViewById(R.id.menu_edit).setOnClickListener(new EditTagsListener(this, dlg));
		dlg.findViewById(R.id.menu_setas).setOnClickListener(new SetAsListener(this, dlg));
		dlg.findViewById(R.id.menu_delete).setOnClickListener(new DeleteConfirmListener(this, dlg));
		dlg.findViewById(R.id.menu_remove).setOnClickListener(new RemoveTrackListener(this, dlg));
		dlg.findViewById(R.id.menu_favorite).setOnClickListener(new ToggleFavoriteListener(this, dlg));
		dlg.findViewById(R.id.menu_reload).setOnClickListener(new ReloadListener(this, dlg));
		dlg.findViewById(R.id.menu_close).setOnClickListener(new DismissListener(this, dlg));
		dlg.show();
		// Returning true consumes the long press, so no item click follows it.
		return true;
	}
}
