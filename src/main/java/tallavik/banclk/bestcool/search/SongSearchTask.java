/*
 * Runs a music search on a worker thread and reports to an ItemCallback in a fixed order.
 * onSearchStarted comes first, then one onPlaylistReady per parsed row, one onPageLinksFound with
 * the previous and next page links, and finally onSearchFinished. searchSongs fetches the page
 * through PageFetcher, cuts out the songlist table and fills one Playlist per row with the static
 * parse helpers, also reading a size cell. Each row passes through the shared AppValues before it
 * is published. LyricTask reuses this class's public extract helper.
 */
package tallavik.banclk.bestcool.search;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import tallavik.banclk.bestcool.AppValues;
import tallavik.banclk.bestcool.util.EscapeUtils;
import tallavik.banclk.bestcool.util.PageFetcher;
import tallavik.banclk.bestcool.util.SogouSearchUrl;
import tallavik.banclk.bestcool.bean.Playlist;
import tallavik.banclk.bestcool.bean.TextPair;
import tallavik.banclk.bestcool.callback.ItemCallback;

public class SongSearchTask extends AsyncTask{

	private ItemCallback callback = null;
	/**
	 * setTrack is called on this for every parsed row, so it must be non-null whenever the table
	 * has a complete row.
	 */
	AppValues appValues;

	public SongSearchTask(Context context, ItemCallback l,Playlist p,AppValues values) {
		appValues=values;
		callback = l;
	}
	/**
	 * The last 'music_page_down' marker, the last 'href=' before it, and the text up to the next
	 * space form the relative link appended to the base URL. Returns null if any step fails or the
	 * link is empty.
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
	 * Returns the text strictly between the first begin at or after offset and the next end after
	 * that, or null when either is missing. For example, '<td' and '</td>' on '<td>a</td>' give
	 * '>a'.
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
	 * A missing title or o2 link, or a link that cannot be decoded as GBK, returns false and drops
	 * the row. A title decode failure keeps the raw title.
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
	 * Finds the first occurrence of a fixed marker string, then the last 'href=' before it and the
	 * text up to the next space, as findNextPage does.
	 */
	private static String findPrevPage(String page) {
		int pos = page.indexOf("\ufffd\ufffd\u04bb\u04b3");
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
	 * Only a missing title attribute drops the row. Trimming runs before tag removal.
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
	 * Both a title attribute and an href are required. The href is kept in detailUrl without
	 * decoding or a host prefix.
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
	 * Whatever parseTitleAndUrl stored in url is replaced here; the row is dropped if no
	 * "window.open('" link is found.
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
	 * Always returns true; lyricUrl stays null when no anchor with a quoted href is found.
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
	 * Mode '1' builds a search URL from the query in args[1], mode '2' fetches args[1] as given,
	 * and any other mode returns 0. A missing page, table or header row also returns 0.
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
		String page = PageFetcher.fetchPage( url );

		if(page==null)
			return 0;
		Log.e("Music", "search...4 ");
		String table = extract(page, "<table id=\"songlist\"", "</table>");
		if (table == null) return 0;

		String thead = extractFrom(table, 0, "<th", "</tr>");
		if (thead == null) return 0;

		// 遍历tr
		int rowIndex = thead.length();
		// Advances by each row's content length, and continue still runs this advance, so a
		// rejected row does not end the scan.
		for (String tr = extractFrom(table, rowIndex, "<tr", "</tr>"); tr != null;
				rowIndex += tr.length(), tr = extractFrom(table, rowIndex, "<tr", "</tr>")) {
			Playlist song = new Playlist();
			int fromIndex = 0;
			// Cell order: an unread cell, title, singer, album, two skipped cells, download,
			// lyric, size, then one more cell. Any missing cell or failed required parse drops the
			// row.
			String td  = extractFrom(tr, fromIndex, "<td", "</td>");
			if (td == null) continue;

			// 8 skips the "<td" and "</td>" markers
			fromIndex += td.length() + 8;
			// 歌名
			td  = extractFrom(tr, fromIndex, "<td", "</td>");
			if (td == null) continue;

			// For '<td>a</td>' the extract is '>a' (length 2), so fromIndex moves by 10, the
			// cell's full length.
			fromIndex += td.length() + 8;
			if (!parseTitleAndUrl(td, song)) continue;

			// 歌手
			td  = extractFrom(tr, fromIndex, "<td", "</td>");
			if (td == null) continue;

			fromIndex += td.length() + 8;
			if (!parseSingerName(td, song)) continue;

			// 专辑
			td  = extractFrom(tr, fromIndex, "<td", "</td>");
			if (td == null) continue;

			fromIndex += td.length() + 8;
			if (!parseAlbumName(td, song)) continue;

			// 预览
			td  = extractFrom(tr, fromIndex, "<td", "</td>");
			if (td == null) continue;

			fromIndex += td.length() + 8;

			// 收藏
			td  = extractFrom(tr, fromIndex, "<td", "</td>");
			if (td == null) continue;

			fromIndex += td.length() + 8;

			// 连接下载
			td  = extractFrom(tr, fromIndex, "<td", "</td>");
			if (td == null) continue;

			fromIndex += td.length() + 8;
			// The download link is searched in the whole row, not only in the current cell.
			if (!parseDownloadUrl(tr, song)) continue;

			// 歌词
			td  = extractFrom(tr, fromIndex, "<td", "</td>");
			if (td == null) continue;

			fromIndex += td.length() + 8;
			// The result is ignored; a missing lyric link leaves lyricUrl null.
			parseLyricUrl(td, song);

			td  = extractFrom(tr, fromIndex, "<td nowrap>", "<!--size");
			if (td == null) continue;
			// '<td nowrap>' is 11 characters and '<!--size' is 8, giving the 19 below. For
			// example, '<td nowrap>3.2M<!--size' stores '3.2M'. A size cell written any other way
			// drops the row.
			song.size=td;
			// 19 skips the "<td nowrap>" and "<!--size" markers
			fromIndex += td.length() + 19;

			// One more cell must follow the size cell, though its text is not read, or the row is
			// dropped.
			td  = extractFrom(tr, fromIndex, "<td", "</td>");
			if (td == null) continue;

			fromIndex += td.length() + 8;

			// The object that is published is the one getTrack returns after setTrack.
			appValues.setTrack(song);
			if(appValues==null)
			{}
			else
			{
				song=appValues.getTrack();
			}
			publishProgress(song);
		}

		// A TextPair is published even without a pager div, with both links null. The callback
		// therefore gets onPageLinksFound once for each page that had a table.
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
	 * Any result other than 1 is reported as failure. This runs only for a run that was not
	 * cancelled.
	 */
	protected void notifyResult(Integer result) {
		if (callback != null) {
			callback.onSearchFinished(result.intValue() != 1);
		}
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return searchSongs((String[])params);
	}

	@Override
	protected void onCancelled() {
		callback = null;
	}

	@Override
	protected void onPostExecute(Object result) {
		notifyResult((Integer)result);
	}

	@Override
	protected void onPreExecute() {
		if (callback != null) {
			callback.onSearchStarted();
		}
	}

	/**
	 * Values are dispatched by type: Playlist rows go to onPlaylistReady and the page-link
	 * TextPair goes to onPageLinksFound. After a cancel, the null callback stops both.
	 */
	@Override
	protected void onProgressUpdate(Object... values) {
		if(callback==null)
			return;
		if(Playlist.class.isInstance(values[0])) {
			callback.onPlaylistReady((Playlist) values[0]);
			Log.e("Music", "search... update 1 ");
		}else if(TextPair.class.isInstance(values[0])) {
			callback.onPageLinksFound((TextPair)values[0]);
			Log.e("Music", "search... update 2 ");
		}
	}
}
