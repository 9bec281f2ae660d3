/*
 * Click handler that plays a search result group row online. It pauses PlaybackService if it is
 * playing and hides Main's ssFullLayout if it is visible. It then URL-encodes the s and t
 * parameter values in the row's url and broadcasts "search.song.url" with that url and the row's
 * title, singer, album and lyric url.
 */
package tallavik.banclk.bestcool.adapter;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import java.net.URLEncoder;

import tallavik.banclk.bestcool.Main;
import tallavik.banclk.bestcool.service.PlaybackService;

class SearchPlayListener implements View.OnClickListener {
    final SearchExpandableAdapter owner;
    final int position;

    SearchPlayListener(SearchExpandableAdapter adapter, int pos) {
        this.owner = adapter;
        this.position = pos;
    }

    @Override
    public void onClick(View view) {
        Log.e("PLAYBTN", position + "");

        if (PlaybackService.instance != null && PlaybackService.instance.isPlaying()) {
            PlaybackService.instance.pause();
        }

        // The panel exists only once Main was created.
        if (Main.ssFullLayout != null && Main.ssFullLayout.getVisibility() == View.VISIBLE) {
            Main.ssFullLayout.setVisibility(View.GONE);
        }

        // URL-encode the values of the "s" and "t" query parameters
        int sIndex = owner.groupItems.get(position).url.indexOf("&s=");
        int tIndex = owner.groupItems.get(position).url.indexOf("&t=");
        int sizeIndex = owner.groupItems.get(position).url.indexOf("&size=");
        String sValue = owner.groupItems.get(position).url.substring(sIndex + 3, tIndex);
        String tValue = owner.groupItems.get(position).url.substring(tIndex + 3, sizeIndex);

        // The raw s value is swapped for its encoded form. One-argument URLEncoder.encode uses the
        // platform default charset and turns a space into "+", so "a b" becomes "a+b".
        String sEncodedUrl = SearchExpandableAdapter.replaceAll(owner.groupItems.get(position).url, sValue, URLEncoder.encode(sValue));
        // Only the broadcast gets the encoded url; the item keeps its raw url for later taps.
        String encodedUrl = SearchExpandableAdapter.replaceAll(sEncodedUrl, tValue, URLEncoder.encode(tValue));
        Log.e("msr.url", encodedUrl);
        Intent onlineIntent = new Intent("search.song.url");
        onlineIntent.putExtra("urlpath", encodedUrl);
        onlineIntent.putExtra("title", owner.groupItems.get(position).title);
        onlineIntent.putExtra("artist", owner.groupItems.get(position).singer);
        onlineIntent.putExtra("album", owner.groupItems.get(position).album);
        onlineIntent.putExtra("lyricurl", owner.groupItems.get(position).lyricUrl);
        owner.context.sendBroadcast(onlineIntent);
    }
}
