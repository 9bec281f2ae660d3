package tallavik.banclk.bestcool.adapter;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import java.net.URLEncoder;

import tallavik.banclk.bestcool.Main;
import tallavik.banclk.bestcool.service.PlaybackService;

/**
 * Click on a search result. It encodes the url parameters and broadcasts them for playback.
 */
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
        int num1 = owner.groupItems.get(position).url.indexOf("&s=");
        // The url must contain "&s=", then "&t=", then "&size=", or substring throws. For example,
        // "&s=a b&t=c&size=1" gives "a b" and "c", and "a b" is encoded as "a+b".
        int num2 = owner.groupItems.get(position).url.indexOf("&t=");
        int num3 = owner.groupItems.get(position).url.indexOf("&size=");
        String enstr = owner.groupItems.get(position).url.substring(num1 + 3, num2);
        String enstr2 = owner.groupItems.get(position).url.substring(num2 + 3, num3);

        String newstr = SearchExpandableAdapter.replaceAll(owner.groupItems.get(position).url, enstr, URLEncoder.encode(enstr));
        // Only the broadcast gets the encoded url; the item keeps its raw url for later taps.
        String newstr2 = SearchExpandableAdapter.replaceAll(newstr, enstr2, URLEncoder.encode(enstr2));
        Log.e("msr.url", newstr2);
        Intent onlineIntent = new Intent("search.song.url");
        onlineIntent.putExtra("urlpath", newstr2);
        onlineIntent.putExtra("title", owner.groupItems.get(position).title);
        onlineIntent.putExtra("artist", owner.groupItems.get(position).singer);
        onlineIntent.putExtra("album", owner.groupItems.get(position).album);
        onlineIntent.putExtra("lyricurl", owner.groupItems.get(position).lyricUrl);
        owner.context.sendBroadcast(onlineIntent);
    }
}
