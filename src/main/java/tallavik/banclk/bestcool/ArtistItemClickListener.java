/*
 * Copies the tapped search result's id, title, artist and album onto the ArtistInfos activity,
 * then asks that activity to show dialog 1.
 */
package tallavik.banclk.bestcool;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import tallavik.banclk.bestcool.bean.SongInfo;

class ArtistItemClickListener implements AdapterView.OnItemClickListener {
	final ArtistInfos infos;

	ArtistItemClickListener(ArtistInfos parent) {
		this.infos = parent;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		// When startPage is 1 and results is null, the method returns before any dialog opens. For
		// any other startPage the song fields keep their earlier values and dialog 1 still opens.
		if (infos.startPage == 1) {
			if (infos.results == null)
				return;

			infos.songUrl = ((SongInfo) infos.results.get(position)).getId();

			infos.songTitle = ((SongInfo) infos.results.get(position)).getTitle();
			infos.songArtist = ((SongInfo) infos.results.get(position)).getArtist();
			infos.songAlbum = ((SongInfo) infos.results.get(position)).getAlbum();
			Log.e("sontTitle", infos.songTitle);
		}
		infos.showDialog(1);
	}
}
