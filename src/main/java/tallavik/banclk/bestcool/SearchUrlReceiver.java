package tallavik.banclk.bestcool;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import tallavik.banclk.bestcool.search.LinkCheckTask;
import tallavik.banclk.bestcool.service.ServiceBinder;

class SearchUrlReceiver extends BroadcastReceiver {

    final Main owner;

    SearchUrlReceiver(Main parent) {
        owner = parent;
    }

    public void onReceive(Context context, Intent intent) {
        // All four play and pause buttons stay hidden while the link check runs.
        // The bind is issued before the extras are read. The check uses "urlpath" and replaces
        // owner's previous task reference.
        if (intent.getAction().equals("search.song.url")) {
            owner.ssPlayButton.setVisibility(View.GONE);
            owner.ssPauseButton.setVisibility(View.GONE);
            owner.sgPlayButton.setVisibility(View.GONE);
            owner.sgPauseButton.setVisibility(View.GONE);

            ServiceBinder.bindService(owner, new ReceiverServiceConnection(this));
            owner.searchUrl = intent.getExtras().getString("urlpath");
            owner.title = intent.getExtras().getString("title");
            owner.artist = intent.getExtras().getString("artist");
            owner.album = intent.getExtras().getString("album");
            owner.lyricUrl = intent.getExtras().getString("lyricurl");
            Log.e("url----kaishi", owner.searchUrl);
            owner.linkCheckTask = new LinkCheckTask(owner);
            owner.linkCheckTask.execute(new String[]{owner.searchUrl});
        }
    }
}
