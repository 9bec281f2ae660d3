/*
 * Shows an alert on the saving thread's activity, titled "Error", with the message plus the
 * exception's toString on a second line when one was given. OK only dismisses it, and the dialog
 * has to be shown on the UI thread.
 */
package tallavik.banclk.bestcool.editor;

import android.app.AlertDialog;

/**
 * Shows why saving failed, with the exception's details when there is one.
 */
class SaveErrorRunnable implements Runnable {
	SaveErrorRunnable(SaveRingtoneThread thread, CharSequence message, Exception e) {
		mThread = thread;
		mMessage = message;
		mException = e;
	}

	@Override
	public void run() {
		CharSequence text = mMessage;
		if (mException != null) {
			text = mMessage + "\n" + mException;
		}
		new AlertDialog.Builder(mThread.mActivity).setTitle("Error")
				.setMessage(text).setPositiveButton(android.R.string.ok, null).show();
	}

	final SaveRingtoneThread mThread;
	final CharSequence mMessage;
	final Exception mException;
}
