package tallavik.banclk.bestcool.adapter;

import android.content.ContentValues;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

import tallavik.banclk.bestcool.bean.Playlist;
import tallavik.banclk.bestcool.database.HistoryDbHelper;

/**
 * History gets the previous search fields. Then the url is encoded, the download is broadcast, and
 * this song's decoded fields become the next history entry.
 */
class SongDownloadListener implements View.OnClickListener {
    final SearchExpandableAdapter owner;
    final int position;
    /**
     * Decoded text comes from this Playlist, not from groupItems.
     */
    final Playlist song;

    SongDownloadListener(SearchExpandableAdapter adapter, int pos, Playlist select) {
        this.owner = adapter;
        this.position = pos;
        song = select;
    }

    @Override
    public void onClick(View view) {
        HistoryDbHelper hisdbHelper = new HistoryDbHelper(owner.context, "historylist.db", null, 1);
        ContentValues values = new ContentValues();
        values.put("title", owner.searchText);
        values.put("artist", owner.sourceUrl);
        values.put("album", owner.lastSearchText);

        hisdbHelper.insertPlayHistory(values);
        hisdbHelper.closeDatabase();

        // URL-encode the values of the "s" and "t" query parameters
        int num1 = owner.groupItems.get(position).url.indexOf("&s=");
        // Same precondition as playback: "&s=" before "&t=" before "&size=", or substring throws.
        int num2 = owner.groupItems.get(position).url.indexOf("&t=");
        int num3 = owner.groupItems.get(position).url.indexOf("&size=");
        String enstr = owner.groupItems.get(position).url.substring(num1 + 3, num2);
        String enstr2 = owner.groupItems.get(position).url.substring(num2 + 3, num3);

        String newstr = SearchExpandableAdapter.replaceAll(owner.groupItems.get(position).url, enstr, URLEncoder.encode(enstr));
        // The encoded url replaces the item's stored url.
        owner.groupItems.get(position).url = newstr;
        String newstr2 = SearchExpandableAdapter.replaceAll(owner.groupItems.get(position).url, enstr2, URLEncoder.encode(enstr2));
        owner.groupItems.get(position).url = newstr2;
        Log.e("msr.url", owner.groupItems.get(position).url);

        Intent onlineIntent = new Intent("search.song.url.down");
        onlineIntent.putExtra("urlpath", owner.groupItems.get(position).url);
        onlineIntent.putExtra("title", owner.groupItems.get(position).title);
        onlineIntent.putExtra("artist", owner.groupItems.get(position).singer);
        onlineIntent.putExtra("album", owner.groupItems.get(position).album);
        onlineIntent.putExtra("lyricurl", owner.groupItems.get(position).lyricUrl);

        owner.context.sendBroadcast(onlineIntent);


        // Decoding runs after the broadcast, so these values are written to history only on the
        // next click. If GBK is unsupported, the old values stay.
        try {
            owner.searchText = URLDecoder.decode(song.title, "GBK").toString();
            owner.sourceUrl = URLDecoder.decode(song.singer, "GBK").toString();
            owner.lastSearchText = URLDecoder.decode(song.album, "GBK").toString();

        } catch (UnsupportedEncodingException e) {
        }
    }
}
