/*
 * Fetches a search page on a background thread and reports the first href inside the "linkbox"
 * block to a LinkCheckListener. findLink publishes the link through publishProgress, so
 * onLinkFound runs before onLinkChecked. onLinkChecked receives failed = true whenever findLink
 * returned 0.
 */
package tallavik.banclk.bestcool.search;

import android.os.AsyncTask;

import tallavik.banclk.bestcool.util.PageFetcher;

public class LinkCheckTask extends AsyncTask<String, String, Integer> {
	private LinkCheckListener listener;

	public LinkCheckTask(LinkCheckListener listener) {
		this.listener = null;
		this.listener = listener;
	}

	protected Integer findLink(String[] urls) {
		String name = urls[0];
		// Spaces become '+', so "a b" is requested as "a+b".
		name = name.replace(" ", "+");
		String pagedata = null;
		pagedata = PageFetcher.fetchPage(name);
		if (pagedata == null)
			return 0;
		String s = SongSearchTask.extract(pagedata, "linkbox", "</a>");
		if (s == null)
			return 0;
		s = SongSearchTask.extract(s, "href=\"", "\" ");
		// Candidates shorter than six characters are rejected, giving result 0.
		if (s == null || s.length() < 6)
			return 0;
		publishProgress(new String[] { s });

		return 1;
	}

	protected void onCancelled() {
		// Cleared so callbacks arriving after cancellation are dropped.
		this.listener = null;
	}

	protected void onLinkChecked(Integer rc) {
		if (this.listener != null) {
			this.listener.onLinkChecked(rc != 1);
		}
	}

	protected void onLinkFound(String[] params) {
		if (this.listener != null)
			this.listener.onLinkFound(params[0]);
	}

	@Override
	protected Integer doInBackground(String[] objects) {
		return findLink(objects);
	}

	@Override
	protected void onPreExecute() {
		if (listener != null)
			listener.onLinkCheckStarted();
	}

	@Override
	protected void onPostExecute(Integer integer) {
		onLinkChecked(integer);
	}

	@Override
	protected void onProgressUpdate(String... values) {
		onLinkFound(values);
	}
}
