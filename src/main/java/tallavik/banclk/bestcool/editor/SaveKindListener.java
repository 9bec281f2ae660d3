package tallavik.banclk.bestcool.editor;

import android.content.DialogInterface;
import android.widget.EditText;

/**
 * The chosen row of the save dialog is the file kind (RingdroidEditActivity.KIND_*).
 */
class SaveKindListener implements DialogInterface.OnClickListener {
	SaveKindListener(RingdroidEditActivity activity, EditText title) {
		mActivity = activity;
		mTitle = title;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		mActivity.saveRingtone(mTitle.getText(), which);
	}

	final RingdroidEditActivity mActivity;
	final EditText mTitle;
}
