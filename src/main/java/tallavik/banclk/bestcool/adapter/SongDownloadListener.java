package tallavik.banclk.bestcool.adapter;

import android.content.ContentValues;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import java.net.URLEncoder;

import tallavik.banclk.bestcool.bean.Playlist;
import tallavik.banclk.bestcool.database.HistoryDbHelper;

/**
 * The url is encoded and the download is broadcast. Then this song's fields become the
 * history entry.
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
        // URL-encode the values of the "s" and "t" query parameters
        int sIndex = owner.groupItems.get(position).url.indexOf("&s=");
        // Same precondition as playback: "&s=" before "&t=" before "&size=", or substring throws.
        int tIndex = owner.groupItems.get(position).url.indexOf("&t=");
        int sizeIndex = owner.groupItems.get(position).url.indexOf("&size=");
        String sValue = owner.groupItems.get(position).url.substring(sIndex + 3, tIndex);
        String tValue = owner.groupItems.get(position).url.substring(tIndex + 3, sizeIndex);

        String sEncodedUrl = SearchExpandableAdapter.replaceAll(owner.groupItems.get(position).url, sValue, URLEncoder.encode(sValue));
        // Only the broadcast gets the encoded url; the item keeps its raw url for later taps.
        String encodedUrl = SearchExpandableAdapter.replaceAll(sEncodedUrl, tValue, URLEncoder.encode(tValue));
        Log.e("msr.url", encodedUrl);

        Intent onlineIntent = new Intent("search.song.url.down");
        onlineIntent.putExtra("urlpath", encodedUrl);
        onlineIntent.putExtra("title", owner.groupItems.get(position).title);
        onlineIntent.putExtra("artist", owner.groupItems.get(position).singer);
        onlineIntent.putExtra("album", owner.groupItems.get(position).album);
        onlineIntent.putExtra("lyricurl", owner.groupItems.get(position).lyricUrl);

        owner.context.sendBroadcast(onlineIntent);


        // The search already decoded the song's fields, so they are taken as they are.
        owner.songTitle = song.title;
        owner.songArtist = song.singer;
        owner.songAlbum = song.album;
        HistoryDbHelper hisdbHelper = new HistoryDbHelper(owner.context, "historylist.db", null, 1);
        ContentValues values = new ContentValues();
        values.put("title", owner.songTitle);
        values.put("artist", owner.songArtist);
        values.put("album", owner.songAlbum);

        hisdbHelper.insertPlayHistory(values);
        hisdbHelper.closeDatabase();
    }
}
