/*
 * Carries out one choice from the set-as dialog. It builds the media store URI of the song at the
 * activity's current position from its ids array. It then makes that song the default ringtone,
 * notification or alarm sound. Any other choice changes nothing.
 */
package tallavik.banclk.bestcool;

import android.content.ContentUris;
import android.content.DialogInterface;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;

class SetAsOptionListener implements DialogInterface.OnClickListener {
	final SetAsListener setAs;

	SetAsOptionListener(SetAsListener s) {
		this.setAs = s;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		LocalAct a = setAs.menu.activity;
		// An ids array shorter than position + 1 throws here, before any choice is looked at.
		Uri uri = ContentUris.withAppendedId(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, a.ids[a.position]);
		// Same order as the items of SetAsListener; 3 is "Cancel".
		switch (which) {
		case 0:
			RingtoneManager.setActualDefaultRingtoneUri(a,
					RingtoneManager.TYPE_RINGTONE, uri);
			break;
		case 1:
			RingtoneManager.setActualDefaultRingtoneUri(a,
					RingtoneManager.TYPE_NOTIFICATION, uri);
			break;
		case 2:
			RingtoneManager.setActualDefaultRingtoneUri(a,
					RingtoneManager.TYPE_ALARM, uri);
			break;
		}
	}
}
