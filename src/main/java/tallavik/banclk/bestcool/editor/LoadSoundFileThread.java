package tallavik.banclk.bestcool.editor;

import java.io.File;

/**
 * Opens the sound file off the UI thread and sends one message: obj null on success, else the
 * error text.
 */
class LoadSoundFileThread extends Thread {
	LoadSoundFileThread(RingdroidEditActivity activity, String path) {
		mActivity = activity;
		mPath = path;
	}

	@Override
	public void run() {
		CharSequence error = null;
		try {
			mActivity.soundFile = new SoundFile(new File(mPath));
		} catch (Exception e) {
			error = e.toString();
		}
		mActivity.handler.obtainMessage(0, 100, 0, error).sendToTarget();
	}

	final RingdroidEditActivity mActivity;
	final String mPath;
}
