/*
 * Runs a song search on a background thread, parses the result HTML by hand and streams each song
 * to a SearchListener as a Playlist. searchSongs builds or takes the request URL, fetches it as
 * GB2312 text and scans a two-column result table, publishing each song as soon as its half of a
 * row is parsed. If that scan throws, it rescans the page for a one-column table layout. Titles
 * and artists come from quoted attributes, decoded as GBK and stripped of tags. onFinished
 * receives failed = true for result 0.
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

public class SearchResultTask  extends AsyncTask<String, Object, Integer> {

    private SearchListener listener = null;
    /**
     * Index of the matched result table in the last response; a -1 from indexOf makes the
     * following substring throw, which sends parsing to the fallback layout.
     */
    int tableOffset;

    public SearchResultTask(SearchListener listener) {
        this.listener = listener;
    }

    /**
     * Text between the first start marker at or after offset and the next end marker after it,
     * or null if either is missing.
     */
    public static String between(String text, int offset, String begin, String end) {
        int i = text.indexOf(begin, offset);
        if (i < 0) {
            return null;
        }
        offset = i + begin.length();
        i = text.indexOf(end, offset);
        if (i < 0) {
            return null;
        }
        text = text.substring(offset, i);
        return text;
    }

    public static String between(String text, String begin, String end) {
        return between(text, 0, begin, end);
    }

    /**
     * Fills song.title from the first t="..." attribute, URL-decodes it as GBK, removes tags and
     * escapes it through EscapeUtils. Returns false and leaves title null when the attribute is
     * absent; an unsupported encoding keeps the raw text. Callers ignore the result.
     */
    private static boolean parseSongName(String httprespcontent, Playlist song) {
        song.title = between(httprespcontent, "t=\"", "\"");
        if (song.title == null) {
            return false;
        }
        try {
            song.title = URLDecoder.decode(song.title, "GBK");
            // The non-greedy match removes each tag separately, so "<b>Song</b>" becomes "Song".
            song.title = song.title.replaceAll("\\<.*?>", "");
            song.title = EscapeUtils.escape(song.title);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Log.e("Music", "parseSong " + song.title);
        return true;
    }

    /**
     * Same steps as parseSongName, applied to the title="..." attribute and stored in song.singer,
     * with a trim before tags are removed.
     */
    private static boolean parseArtistName(String httprespcontent, Playlist song) {
        song.singer = between(httprespcontent, "title=\"", "\"");
        if (song.singer == null) {
            return false;
        }
        try {
            song.singer = URLDecoder.decode(song.singer, "GBK");
            song.singer = song.singer.trim();
            song.singer = song.singer.replaceAll("\\<.*?>", "");
            song.singer = EscapeUtils.escape(song.singer);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Log.e("Music", "parseArtist " + song.singer);
        return true;
    }

    protected Integer searchSongs(String[] args) {
        // args[0] selects the request: "1" builds a search URL from the query in args[1], "2" uses
        // args[1] as a full URL, and anything else returns 0 at once.
        String mode = args[0];
        String httpreq;
        if (mode.equals("1")){
            httpreq = SogouSearchUrl.buildUrl(args[1]);
            Log.e("Music", "search...1 " + httpreq);
        }else if(mode.equals("2")){
            httpreq = args[1];
            Log.e("Music", "search...2 " + httpreq);
        }else {
            return 0;
        }

        Log.e("Music", "search...3 ");
        String httprespcontent = NetUtils.fetchTextGb2312(httpreq);
        Log.e("httpRespContents", String.valueOf(httprespcontent));
        if (httprespcontent == null)
            return 0;
        try{
            tableOffset = httprespcontent.indexOf("<table style=\"border-bottom: medium none;\"");
            String tableBody = httprespcontent.substring(tableOffset);
            if (tableBody == null)
                return 0;
            // The table header, from "<table style" to "<tbody>", must exist; its length seeds the
            // row search offset.
            String tabletitle = between(tableBody, 0, "<table style", "<tbody>");
            if (tabletitle == null)
                return 0;
            int offset = tabletitle.length() + 0;
            // Only this first row search uses "<tr >"; later searches use "<tr ", which also
            // matches rows that carry attributes.
            String rowTextLeft = between(tableBody, offset, "<tr >", "</tr>");
            while (rowTextLeft != null) {
                Playlist songSearchResultLeft = new Playlist();
                Playlist songSearchResultRight = new Playlist();
                // each row holds two songs; a missing cell skips the rest of the row
                row:
                {
                    // i is the position within the row. Each step adds the cell content length
                    // plus the marker lengths, so the next search starts near the following cell.
                    // For a plain cell "<td>x</td>" the content is ">x", and 2 + 8 ("<td" plus
                    // "</td>") covers the whole cell.
                    int i = 0;
                    String str = between(rowTextLeft, i, "<td", "</td>");
                    if (str == null)
                        break row;
                    i += str.length() + 8;
                    str = between(rowTextLeft, i, "<td class=\"songname\" width=\"45%\" height=\"30\">", "</td>");
                    if (str == null)
                        break row;
                    // 50 is the 45-character songname opening marker plus the 5 characters of
                    // "</td>".
                    i += str.length() + 50;
                    parseSongName(str, songSearchResultLeft);
                    str = between(rowTextLeft, i, "<td class=\"singger\"", "</td>");
                    if (str == null)
                        break row;
                    // 24 is the 19-character singer marker plus the 5 characters of "</td>".
                    i += str.length() + 24;
                    parseArtistName(str, songSearchResultLeft);
                    // Four more cells must follow before the left song is published; their
                    // contents are not read.
                    str = between(rowTextLeft, i, "<td", "</td>");
                    if (str == null)
                        break row;
                    i += str.length() + 8;
                    str = between(rowTextLeft, i, "<td", "</td>");
                    if (str == null)
                        break row;
                    i += str.length() + 8;
                    str = between(rowTextLeft, i, "<td", "</td>");
                    if (str == null)
                        break row;
                    i += str.length() + 8;
                    str = between(rowTextLeft, i, "<td", "</td>");
                    if (str == null)
                        break row;
                    i += str.length() + 8;
                    // Published before the right half is parsed, so a row whose right half is
                    // incomplete still delivers its left song.
                    publishProgress(new Object[]{songSearchResultLeft});

                    str = between(rowTextLeft, i, "<td", "</td>");
                    if (str == null)
                        break row;
                    i += str.length() + 8;
                    str = between(rowTextLeft, i, "<td class=\"songname\" width=\"45%\">", "</td>");
                    if (str == null)
                        break row;
                    i += str.length() + 33;
                    parseSongName(str, songSearchResultRight);
                    str = between(rowTextLeft, i, "<td class=\"singger\"", "</td>");
                    if (str == null)
                        break row;
                    i += str.length() + 24;
                    parseArtistName(str, songSearchResultRight);
                    str = between(rowTextLeft, i, "<td", "</td>");
                    if (str == null) {
                        break row;
                    }
                    i += str.length() + 8;
                    str = between(rowTextLeft, i, "<td", "</td>");
                    if (str == null)
                        break row;
                    i += str.length() + 8;
                    str = between(rowTextLeft, i, "<td", "</td>");
                    if (str == null)
                        break row;
                    i += str.length() + 8;
                    str = between(rowTextLeft, i, "<td", "</td>");
                    if (str == null)
                        break row;
                    i += str.length() + 8;
                    publishProgress(new Object[]{songSearchResultRight});
                }

                offset += rowTextLeft.length();
                rowTextLeft = between(tableBody, offset, "<tr ", "</tr>");
            }
        }catch (Exception e){
            // Any exception in the scan above lands here, including a missing first table. Songs
            // already published stay published, and the page is rescanned for the cmtable layout.
            e.printStackTrace();
            Log.e("Music", "search...4 ");
            // Without the cmtable table the result is 0.
            if(!httprespcontent.contains("<table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\" class=\"cmtable\""))
                return 0;
            tableOffset = httprespcontent.indexOf("<table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\" class=\"cmtable\"");
            String tableBody = httprespcontent.substring(tableOffset);
            Log.e("tableBody", tableBody);
            if (tableBody == null)
                return 0;
            int offset = 0;
            // Rows in this layout start with "<tr  onmouseover" (two spaces); finding no such row
            // gives 0.
            String rowText = between(tableBody, offset, "<tr  onmouseover", "</tr>");
            if (rowText == null)
                return 0;
            Log.e("rowText", rowText);
            while (rowText != null) {
                Playlist playlist = new Playlist();
                row:
                {
                    // Each cell is searched from the start of the row, so only the first match of
                    // each width marker counts; the width-30 cell must exist but is not read.
                    String str = between(rowText, 0, "<td width=\"30\"", "</td>");
                    if (str == null) {
                        break row;
                    }
                    str = between(rowText, 0, "<td width=\"153\" class=\"title\"", "</td>");
                    if (str == null) {
                        break row;
                    }
                    parseSongName(str, playlist);
                    str = between(rowText, 0, "<td width=\"89\"", "</td>");
                    if (str == null) {
                        break row;
                    }
                    parseArtistName(str, playlist);
                    publishProgress(new Object[]{playlist});
                }

                // This loop exits only through the return below, so the code after the catch runs
                // only when the first layout was scanned without throwing.
                offset += rowText.length();
                Log.e("offset", "" + offset);
                rowText = between(tableBody, offset, "<tr  onmouseover", "</tr>");
                if (rowText == null) {
                    return 1;
                }
                Log.e("rowText2", rowText);
            }
        }
        Log.e("Music", "search...4 ");
        return 1;
    }

    protected void onSearchDone(Integer result) {
        if (this.listener != null) {
            // Any value other than 1 reports failed = true.
            this.listener.onFinished(result.intValue() != 1);
        }
    }

    protected void onSearchProgress(Playlist song) {
        if (this.listener != null) {
            this.listener.onSongFound(song);
            Log.e("Music", "search... update 1 ");
        }

    }

    @Override
    protected Integer doInBackground(String[] args) {
        return searchSongs(args);
    }

    protected void onCancelled() {
        // Cleared so progress and results arriving after cancellation are dropped.
        this.listener = null;
    }

    @Override
    protected void onPostExecute(Integer integer) {
        onSearchDone(integer);
    }

    @Override
    protected void onPreExecute() {
        if (listener != null) {
            listener.onSearchStarted();
        }
    }

    @Override
    protected void onProgressUpdate(Object...values) {
        // Each publishProgress call in searchSongs passes exactly one Playlist, so only values[0]
        // is read.
        onSearchProgress((Playlist) values[0]);
    }
}
