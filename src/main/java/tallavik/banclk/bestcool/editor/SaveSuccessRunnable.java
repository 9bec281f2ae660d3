/*
 * Adds a media store row for the newly written file, with its path, title, size and kind taken
 * from the saving thread, then shows a short "Saved" toast with the title on the activity.
 */
package tallavik.banclk.bestcool.editor;

import java.io.File;

import android.content.ContentValues;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

/**
 * Registers the saved file in the media store with its title and kind.
 */
class SaveSuccessRunnable implements Runnable {
	SaveSuccessRunnable(SaveRingtoneThread thread, File file) {
		mThread = thread;
		mFile = file;
	}

	@Override
	public void run() {
		String path = mFile.getAbsolutePath();
		int kind = mThread.mFileKind;
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DATA, path);
		values.put(MediaStore.MediaColumns.TITLE, mThread.mTitle.toString());
		values.put(MediaStore.MediaColumns.SIZE, mFile.length());
		// The MIME type is fixed as audio/mpeg, whatever the file holds.
		values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
		// When kind equals one of the four KIND_ constants, exactly one of these four flags is
		// true; any other kind leaves all four false.
		values.put(MediaStore.Audio.Media.IS_RINGTONE,
				kind == RingdroidEditActivity.KIND_RINGTONE);
		values.put(MediaStore.Audio.Media.IS_NOTIFICATION,
				kind == RingdroidEditActivity.KIND_NOTIFICATION);
		values.put(MediaStore.Audio.Media.IS_ALARM,
				kind == RingdroidEditActivity.KIND_ALARM);
		values.put(MediaStore.Audio.Media.IS_MUSIC,
				kind == RingdroidEditActivity.KIND_MUSIC);

		// getContentUriForPath chooses the internal or the external audio table from where the
		// path lies, so the row lands in the table that matches the file's storage.
		Uri uri = MediaStore.Audio.Media.getContentUriForPath(path);
		mThread.mActivity.getContentResolver().insert(uri, values);
		Toast.makeText(mThread.mActivity, "Saved " + mThread.mTitle, Toast.LENGTH_SHORT).show();
	}

	final SaveRingtoneThread mThread;
	final File mFile;
}
