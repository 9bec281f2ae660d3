/*
 * Handles the two choices of a dialog shown by ArtistInfos, reading the selected song's fields
 * from that activity. Choice 0 opens NetPlayer for the song and choice 1 starts its download; each
 * acts only when startPage is 1.
 */
package tallavik.banclk.bestcool;

import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

class ArtistDialogListener implements DialogInterface.OnClickListener {

    final ArtistInfos infos;

    ArtistDialogListener(ArtistInfos parent) {
        infos = parent;
    }

    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case 0:
                if (infos.startPage == 1) {
                    Intent intent = new Intent();
                    intent.setClass(infos, NetPlayer.class);
                    intent.putExtra("title", infos.songTitle);
                    intent.putExtra("artist", infos.songArtist);
                    intent.putExtra("album", infos.songAlbum);
                    intent.putExtra("url", infos.songUrl);
                    intent.putExtra("search_select", "ss");
                    infos.startActivity(intent);
                }
                break;

            case 1:
                // canDownload is set before the startPage check, so it becomes true even when no
                // download starts.
                infos.canDownload = true;
                if (infos.startPage == 1) {
                    infos.downloadSong(infos.songUrl);
                    Log.e("mUrl", infos.songUrl);
                }
                break;
        }
    }
}
