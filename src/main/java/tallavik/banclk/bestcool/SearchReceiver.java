package tallavik.banclk.bestcool;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import tallavik.banclk.bestcool.search.LinkCheckTask;

/**
 * Takes a result row's play or download broadcast and checks its link; Search.onLinkFound acts on
 * the link by actionMode.
 */
class SearchReceiver extends BroadcastReceiver {

    final Search search;

    SearchReceiver(Search parent) {
        search = parent;
    }

    public void onReceive(Context context, Intent intent) {
        // A row button acts on its own row only, never on the song of an earlier menu choice.
        search.selectedSong = null;
        if (intent.getAction().equals("search.song.url")) {
            search.actionMode = 1;
        } else if (intent.getAction().equals("search.song.url.down")) {
            search.actionMode = 2;
        }
        search.trackTitle = intent.getExtras().getString("title");
        search.trackArtist = intent.getExtras().getString("artist");
        search.trackAlbum = intent.getExtras().getString("album");
        search.trackLyric = intent.getExtras().getString("lyricurl");
        search.linkCheckTask = new LinkCheckTask(search);
        search.linkCheckTask.execute(new String[]{intent.getExtras().getString("urlpath")});
    }
}
