/*
 * Wraps an AsyncTask around a LoadCallback so that the callback itself supplies the work.
 * onLoadStarted runs on the thread that calls execute, onLoadInBackground runs on the worker
 * thread, and onLoadDone runs on the UI thread afterwards. Every hook checks for a null callback,
 * so a task built without one runs and finishes without doing anything.
 */
package tallavik.banclk.bestcool.search;

import android.content.Context;
import android.os.AsyncTask;

import tallavik.banclk.bestcool.callback.LoadCallback;

public class ListenerTask extends AsyncTask{
	

	LoadCallback listener;

	public ListenerTask(Context context, LoadCallback l) {
		listener = l;
	}

	protected Void runInBackground(String... strings) {

		if (listener != null) {
			listener.onLoadInBackground();
		}
		return null;
	}

	protected void onFinished(Void value) {
		if (listener != null) {
			listener.onLoadDone();
		}
	}

	protected void handleProgress(Void... vals) {
		if (listener != null) {
			listener.onLoadProgress();
		}
	}
	@Override
	protected Object doInBackground(Object[] params) {
		return runInBackground((String[])params);
	}

	@Override
	protected void onPostExecute(Object result) {
		// The result is always null; onLoadDone is reached after every run that is not cancelled.
		onFinished((Void)result);

	}

	@Override
	protected void onPreExecute() {
		if (listener != null) {
			listener.onLoadStarted();
		}
	}

	@Override
	protected void onProgressUpdate(Object[] values) {
		handleProgress((Void[])values);
	}
		
}
