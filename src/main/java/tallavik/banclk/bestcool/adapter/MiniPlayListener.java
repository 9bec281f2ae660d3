/*
 * Click handler that starts mini playback of a child song row. It pauses the bound service if it
 * is playing, and hides Main's sgFullLayout if it is visible. It then broadcasts
 * "ss.searchurl.mini" with the row's title, artist and album, its id as the url extra, and a
 * search_select value of "ss".
 */
package tallavik.banclk.bestcool.adapter;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import tallavik.banclk.bestcool.Main;
import tallavik.banclk.bestcool.service.ServiceBinder;

class MiniPlayListener implements View.OnClickListener {
    final SongExpandableAdapter owner;
    final int position;

    MiniPlayListener(SongExpandableAdapter adapter, int pos) {
        this.owner = adapter;
        position = pos;
    }

    @Override
    public void onClick(View view) {
        // The service reference is static and may be null, so it is checked before isPlaying is
        // called.
        if (ServiceBinder.service != null && ServiceBinder.service.isPlaying()) {
            ServiceBinder.service.pause();
        }

        // The panel exists only once Main was created, so it is checked for null too.
        if (Main.sgFullLayout != null && Main.sgFullLayout.getVisibility() == View.VISIBLE) {
            Main.sgFullLayout.setVisibility(View.GONE);
        }

        Log.e("PLAYBTN", position + "");

        Intent intent = new Intent("ss.searchurl.mini");
        intent.putExtra("title", owner.childItems.get(position).getTitle());
        intent.putExtra("artist", owner.childItems.get(position).getArtist());
        intent.putExtra("album", owner.childItems.get(position).getAlbum());
        intent.putExtra("url", owner.childItems.get(position).getId());
        intent.putExtra("search_select", "ss");

        Log.e("url-->", owner.childItems.get(position).getId());
        owner.context.sendBroadcast(intent);
    }
}
