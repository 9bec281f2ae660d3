/*
 * Downloads a lyric page whose URL is the first execute argument, decodes it as GB2312, cuts out
 * the lyrbox div and turns its HTML into plain text. The text reaches LyricListener.onLyricLoaded
 * through publishProgress, before onFinished reports failure for result 0 and success for result
 * 1.
 */
package tallavik.banclk.bestcool.search;

import android.os.AsyncTask;
import android.text.Html;

import tallavik.banclk.bestcool.util.NetUtils;

public class LyricTask extends AsyncTask {

	private LyricListener listener = null;
	
	public LyricTask(LyricListener l) {
		listener = l;
	}

	protected Integer fetchLyric(String... args) {
		// Fetch full lyric text
		String page = NetUtils.fetchTextGb2312( args[0] );
		if (page == null) return 0;

		// Find lyric div
		String lyricDiv = SongSearchTask.extract(page, "<div class=\"lyrbox\"", "</div>");
		if (lyricDiv == null) return 0;

		// Skip the rest of the opening tag
		String lyric = lyricDiv.substring( lyricDiv.indexOf(">") + 1 );

		// Strip HTML
		lyric = Html.fromHtml(lyric).toString();

		publishProgress( new String[]{ lyric } );

		return 1;
	}

	protected void notifyResult(Integer result) {
		if (listener != null) {
			listener.onFinished(result != 1);
		}
	}

	protected void publishLyric(String... lyric) {
		if (listener != null) {
			listener.onLyricLoaded(lyric[0]);
		}
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return fetchLyric( (String[]) params);
	}

	@Override
	protected void onCancelled() {
		// Clearing the listener stops any progress update still pending; onPostExecute is not
		// called after a cancel, so onFinished is not sent.
		listener = null;
	}

	@Override
	protected void onPostExecute(Object result) {
		notifyResult((Integer)result);
	}

	@Override
	protected void onPreExecute() {
		if (listener != null) {
			listener.onLyricLoadStarted();
		}
	}

	@Override
	protected void onProgressUpdate(Object[] values) {
		publishLyric((String[])values);
	}
}
