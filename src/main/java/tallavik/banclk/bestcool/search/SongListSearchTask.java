/*
 * Runs a music search on a worker thread and streams each parsed result row to a MusicListener.
 * searchSongs fetches the results page and finds the songlist table. It walks the table row by
 * row, and the static parse helpers fill one Playlist per row. Each complete row is published,
 * followed by one TextPair holding the previous and next page links. Progress values reach the UI
 * thread in publish order, so all rows arrive before onFinished. Cancelling clears the listener,
 * which silences later callbacks.
 */
package tallavik.banclk.bestcool.search;

import android.os.AsyncTask;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import tallavik.banclk.bestcool.util.EscapeUtils;
import tallavik.banclk.bestcool.util.NetUtils;
import tallavik.banclk.bestcool.util.SogouSearchUrl;
import tallavik.banclk.bestcool.bean.Playlist;
import tallavik.banclk.bestcool.bean.TextPair;

/**
 * Same row parsing as SongSearchTask, but reports to a MusicListener, fetches with GB2312
 * decoding and reads no size cell. Result 1 means page and table were found, even with no rows.
 */
public class SongListSearchTask extends AsyncTask {

	private MusicListener listener = null;
	public SongListSearchTask(MusicListener l) {
		listener = l;
	}
	/**
	 * Takes the last 'music_page_down' marker, the last 'href=' before it, and the text up to the
	 * next space as a relative link. For example, 'href=?page=2 class=music_page_down' gives
	 * '?page=2', which is appended to the base URL. Returns null when any step finds nothing or
	 * the link is empty.
	 */
	private static String findNextPage(String page) {
		int pos = page.lastIndexOf( "music_page_down" );
		if (pos == -1) return null;

		pos = page.lastIndexOf("href=", pos);
		if (pos == -1) return null;

		int end = page.indexOf(" ", pos + "href=".length());
		if (end == -1) return null;

		String link = page.substring(pos + "href=".length(), end);
		if (link.length() <= 0) return null;

		return "http://mp3.sogou.com/music.so" + link;
	}
	/**
	 * Returns the text strictly between the first begin marker at or after offset and the next end
	 * marker after it, or null if either marker is missing. For example, 'a title="X" b' with
	 * 'title="' and '"' gives 'X'. Both markers are left out, which is why the row loop adds their
	 * lengths back.
	 */
	public static String extractFrom(String text, int offset, String begin, String end) {
		int beginpos = text.indexOf(begin, offset);
		if (beginpos < 0) return null;

		beginpos += begin.length();
		int endpos = text.indexOf(end, beginpos);
		if (endpos < 0) return null;

		return text.substring(beginpos, endpos);
	}

	public static String extract(String text, String begin, String end) {
		return extractFrom(text, 0, begin, end);
	}
	/**
	 * The title comes from the cell's title attribute and the play link from its o2 onClick call.
	 * A missing value, or a link that cannot be decoded as GBK, drops the row. A title decode
	 * failure keeps the raw attribute text. Tags are removed with a lazy pattern, so 'a<b>c</b>'
	 * becomes 'ac'.
	 */
	private static boolean parseTitleAndUrl(String td, Playlist song) {
		song.title = extract(td, "title=\"", "\"");
		if (song.title == null) return false;

		song.url = extract(td, "onClick=\"o2('", "');");
		if (song.url == null) return false;

		try {
			song.url = URLDecoder.decode(song.url, "GBK");
		} catch (UnsupportedEncodingException e) {
			return false;
		}

		song.url = "http://ting.mbox.sogou.com/listenV2.jsp?" + song.url;

		try {
			song.title = URLDecoder.decode(song.title, "GBK");
			song.title = song.title.replaceAll("\\<.*?>","");
			song.title = EscapeUtils.escape(song.title);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return true;
	}
	/**
	 * Unlike findNextPage, this uses the first occurrence of the marker text and ends the link at
	 * '>' instead of at a space.
	 */
	private static String findPrevPage(String page) {
		int pos = page.indexOf("上一页");
		if (pos == -1) return null;

		pos = page.lastIndexOf("href=", pos);
		if (pos == -1) return null;

		int end = page.indexOf(">", pos + "href=".length());
		if (end == -1) return null;

		String link = page.substring(pos + "href=".length(), end);
		if (link.length() <= 0) return null;

		return "http://mp3.sogou.com/music.so" + link;
	}
	/**
	 * Only a missing title attribute drops the row; a decode failure keeps the raw text. Trimming
	 * happens before tag removal, so spaces next to removed tags stay.
	 */
	private static boolean parseSingerName(String td, Playlist song) {
		song.singer = extract(td, "title=\"", "\"");
		if (song.singer == null) return false;

		try {
			song.singer = URLDecoder.decode(song.singer, "GBK");
			song.singer = song.singer.trim();
			song.singer = song.singer.replaceAll("\\<.*?>","");
			song.singer = EscapeUtils.escape(song.singer);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return true;
	}

	/**
	 * The album needs both a title attribute and an href. The href is stored in detailUrl as it
	 * stands, without decoding or a host prefix, while only the album text is decoded and cleaned.
	 */
	private static boolean parseAlbumName(String td, Playlist song) {
		song.album = extract(td, "title=\"", "\"");
		if (song.album == null) return false;

		song.detailUrl = extract(td, "href=\"", "\"");
		if (song.detailUrl == null) return false;

		try {
			song.album = URLDecoder.decode(song.album, "GBK");
			song.album = song.album.trim();
			song.album = song.album.replaceAll("\\<.*?>","");
			song.album = EscapeUtils.escape(song.album);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return true;
	}
	/**
	 * Takes the text between "window.open('" and the following "','", decodes it and prefixes the
	 * site host. This overwrites the url that parseTitleAndUrl set.
	 */
	private static boolean parseDownloadUrl(String td, Playlist song) {
		song.url = extract(td, "window.open('", "','");
		if (song.url == null) return false;

		try {
			song.url = URLDecoder.decode(song.url, "GBK");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		song.url = "http://mp3.sogou.com" + song.url;

		return true;
	}

	/**
	 * Never rejects a row: lyricUrl is null when the cell has no anchor or the anchor has no
	 * quoted href, and gets the host prefix only when a link is found.
	 */
	private static boolean parseLyricUrl(String td, Playlist song) {
		song.lyricUrl = extract(td, "<a", "</a>");
		if (song.lyricUrl != null) {
			song.lyricUrl = extract(song.lyricUrl, "href=\"", "\"");
			if (song.lyricUrl != null) {
				song.lyricUrl = "http://mp3.sogou.com" + song.lyricUrl;
			}
		}

		return true;
	}


	/**
	 * args[0] selects the mode: '1' treats args[1] as a query for SogouSearchUrl.buildUrl, and '2'
	 * treats it as a ready page URL; any other mode returns 0 at once. Returns 0 when the page,
	 * the songlist table or its header row is missing; otherwise returns 1 after publishing.
	 */
	protected Integer searchSongs(String... args) {
		String url = null;

		if (args[0].equals("1")) {
			url = SogouSearchUrl.buildUrl( args[1] );
			Log.e("Music", "search...1 "+url);
		}
		else if (!args[0].equals("2")) {
			return 0;
		}
		else {
			url = args[1];
			Log.e("Music", "search...2 "+url);
		}
		Log.e("Music", "search...3 ");
		String page = NetUtils.fetchTextGb2312( url );
		if (page == null) return 0;
		Log.e("Music", "search...4 ");
		String table = extract(page, "<table id=\"songlist\"", "</table>");
		if (table == null) return 0;

		String thead = extractFrom(table, 0, "<th", "</tr>");
		if (thead == null) return 0;

		// 遍历tr
		int rowIndex = thead.length();
		// The row search starts at the header's length and then advances by each row's content
		// length, not counting the '<tr' and '</tr>' markers. A row that hits continue still runs
		// the advance, so one bad row is skipped without ending the loop.
		for (String tr = extractFrom(table, rowIndex, "<tr", "</tr>"); tr != null;
				rowIndex += tr.length(), tr = extractFrom(table, rowIndex, "<tr", "</tr>")) {
			Playlist song = new Playlist();
			Log.e("Music", "row : "+tr);
			int fromIndex = 0;
			String td  = extractFrom(tr, fromIndex, "<td", "</td>");
			// Cells are read in page order: an unread first cell, title, singer, album, two
			// skipped cells, the download cell, then the lyric cell. A missing cell or a failed
			// required parse drops the whole row.
			if (td == null) continue;

			// 8 skips the "<td" and "</td>" markers
			fromIndex += td.length() + 8;
			// 歌名
			td  = extractFrom(tr, fromIndex, "<td", "</td>");
			Log.e("Music", "songname : "+td);
			if (td == null) continue;

			// A cell '<td>a</td>' yields '>a' (length 2), so adding 8 moves fromIndex by 10, its
			// full length; text between cells is not counted.
			fromIndex += td.length() + 8;
			if (!parseTitleAndUrl(td, song)) continue;

			// 歌手
			td  = extractFrom(tr, fromIndex, "<td", "</td>");
			if (td == null) continue;

			fromIndex += td.length() + 8;
			if (!parseSingerName(td, song)) continue;

			// 专辑
			td  = extractFrom(tr, fromIndex, "<td", "</td>");
			Log.e("Music", "album : "+td);
			if (td == null) continue;

			fromIndex += td.length() + 8;
			if (!parseAlbumName(td, song)) continue;

			// 预览
			td  = extractFrom(tr, fromIndex, "<td", "</td>");
			Log.e("Music","pre : "+td);
			if (td == null) continue;

			fromIndex += td.length() + 8;

			// 收藏
			td  = extractFrom(tr, fromIndex, "<td", "</td>");
			Log.e("MusicZilla","fav : "+td);
			if (td == null) continue;

			fromIndex += td.length() + 8;

			// 连接下载
			td  = extractFrom(tr, fromIndex, "<td", "</td>");
			Log.e("Music","conn : "+td);
			if (td == null) continue;

			fromIndex += td.length() + 8;
			// The whole row, not just the current cell, is searched for the window.open link.
			if (!parseDownloadUrl(tr, song)) continue;

			// 歌词
			td  = extractFrom(tr, fromIndex, "<td", "</td>");
			Log.e("Music", "lyric : "+td);
			if (td == null) continue;

			fromIndex += td.length() + 8;
			// The return value is ignored, so a missing lyric link leaves lyricUrl null and the
			// row is still published.
			parseLyricUrl(td, song);


			publishProgress(song);
		}

		// The pager div is searched in the whole page. A TextPair is published even when the div
		// is absent, with both links null.
		String pagefoot = extract(page, "<div class=\"p\"", "</div>");
		TextPair newPair = new TextPair();
		if (pagefoot != null) {
			newPair.second = findNextPage(pagefoot);
			newPair.first = findPrevPage(pagefoot);
		}
		publishProgress(newPair);
		return 1;
	}

	/**
	 * Any result other than 1 counts as failure.
	 */
	protected void notifyResult(Integer result) {
		if (listener != null) {
			listener.onFinished(result.intValue() != 1);
		}
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return searchSongs((String[])params);
	}

	@Override
	protected void onCancelled() {
		// Clearing the listener makes any progress update still pending return early.
		listener = null;
	}

	@Override
	protected void onPostExecute(Object result) {
		notifyResult((Integer)result);
	}

	@Override
	protected void onPreExecute() {
		if (listener != null) {
			listener.onSearchStarted();
		}
	}

	@Override
	protected void onProgressUpdate(Object... values) {
		if(listener==null)
			return;
		// Playlist values go to onSongFound; a TextPair is only logged.
		if(Playlist.class.isInstance(values[0])) {
			listener.onSongFound((Playlist) values[0]);
			Log.e("Music", "search... update 1 ");
		}else if(TextPair.class.isInstance(values[0])) {
			Log.e("Music", "search... update 2 ");
		}
	}
}
