/*
 * Turns each fraction from RingtoneFileSaver into a value on the activity's progress dialog scale,
 * always returning true so the walk goes on.
 */
package tallavik.banclk.bestcool.editor;

import tallavik.banclk.bestcool.media.RingtoneFileSaver;

class SaveProgressListener implements RingtoneFileSaver.ProgressListener {
	SaveProgressListener(SaveRingtoneThread thread) {
		mThread = thread;
	}

	@Override
	public boolean onProgress(double fractionComplete) {
		// The cast truncates, so max 100 and fraction 0.456 set 45.
		mThread.mActivity.progressDialog.setProgress(
				(int) (mThread.mActivity.progressDialog.getMax() * fractionComplete));
		return true;
	}

	final SaveRingtoneThread mThread;
}
