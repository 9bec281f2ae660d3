package tallavik.banclk.bestcool;

import android.content.DialogInterface;
import android.content.Intent;

import tallavik.banclk.bestcool.search.LinkCheckTask;

class SearchOptionsListener implements DialogInterface.OnClickListener {

    final Search search;

    SearchOptionsListener(Search parent) {
        search = parent;
    }

    /**
     * Mode 1: option 0 opens NetPlayer on the chosen song, option 1 queues its download. Mode 2:
     * the chosen row's link is checked first, and onLinkFound opens the player (0) or queues the
     * download (1).
     */
    public void onClick(DialogInterface dialog, int which) {
        if (search.searchMode == 1) {
            switch (which) {
                case 0:
                    Intent intent = new Intent();
                    intent.setClass(search, NetPlayer.class);
                    intent.putExtra("title", search.songTitle);
                    intent.putExtra("artist", search.songArtist);
                    intent.putExtra("album", search.songAlbum);
                    intent.putExtra("url", Search.currentUrl);
                    intent.putExtra("search_select", "ss");
                    search.startActivity(intent);
                    break;

                case 1:
                    search.downloadEnabled = true;
                    search.insertDownload(Search.currentUrl);
                    break;
            }
        } else if (search.searchMode == 2) {
            // Only this choice acts on the link found, once: no earlier choice or row button.
            search.openPlayerMode = which == 0 ? 2 : 0;
            search.downloadEnabled = which == 1;
            search.actionMode = 0;
            search.selectedSong = search.selectedResult;
            search.linkCheckTask = new LinkCheckTask(search);
            search.linkCheckTask.execute(new String[]{search.selectedUrl});
        }
    }
}
