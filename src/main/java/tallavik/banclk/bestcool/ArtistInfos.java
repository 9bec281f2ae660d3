/*
 * Searches online for the songs of the artist named in the "artist" extra and lists them. onCreate
 * builds the first-page search URL and starts a search task with this activity as its callback,
 * and onListLoaded then stores the rows and shows them. Taps go to ArtistItemClickListener, the
 * options of dialog 1 go to ArtistDialogListener, and downloadSong queues the song chosen there.
 */
package tallavik.banclk.bestcool;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.ContentValues;
import android.os.Bundle;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import tallavik.banclk.bestcool.adapter.SongListAdapter;
import tallavik.banclk.bestcool.callback.PlaylistCallback;
import tallavik.banclk.bestcool.download.DownloadQueueContract;
import tallavik.banclk.bestcool.search.SosoSearchTask;

/**
 * The songs of the artist named by the "artist" extra (first result page). A tap offers play and
 * download.
 */
public class ArtistInfos extends ListActivity implements PlaylistCallback {

	/** 1 once the songs are listed. */
	int startPage;
	/** SongInfo rows. */
	List results;
	/** The chosen song's id, its stream URL. */
	String songUrl;
	String songTitle, songArtist, songAlbum;
	boolean canDownload;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Stays null if GBK encoding is unavailable, and the task is then started with a null URL.
		String url = null;
		try {
			// The artist name is URL-encoded as GBK bytes, and p=1 asks for the first result page
			// only.
			url = "http://cgi.music.soso.com/fcgi-bin/m.q?w="
					+ URLEncoder.encode(getIntent().getStringExtra("artist"), "GBK") + "&p=1";
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		new SosoSearchTask(this, this, (AppValues) getApplication(),
				new ArrayList()).execute(new String[] { url });
		getListView().setOnItemClickListener(new ArtistItemClickListener(this));
	}

	@Override
	public void onListLoaded(List list) {
		results = list;
		// startPage becomes 1 only here, after the first page has arrived.
		startPage = 1;
		setListAdapter(new SongListAdapter(this, results, 0));
	}

	@Override
	public void onPageParsed() {
	}

	@Override
	public void onListLoadStarted() {
	}

	@Override
	public void onListLoadProgress() {
	}

	// Queues the chosen song, only once the download option set canDownload.
	void downloadSong(String url) {
		if (canDownload) {
			// The keys are the download queue's columns; control 0 and the audio/mp3 type are the
			// same for every queued song, and the title also fills hint.
			ContentValues values = new ContentValues();
			values.put("title", songTitle);
			values.put("artist", songArtist);
			values.put("album", songAlbum);
			values.put("control", 0);
			values.put("uri", url);
			values.put("mimetype", "audio/mp3");
			values.put("hint", songTitle);
			// The resolver returns null when no row was inserted, which shows the database failure
			// message instead of the started message.
			if (getContentResolver().insert(DownloadQueueContract.CONTENT_URI, values) == null) {
				Toast.makeText(this, R.string.ERR_DATABASE_FAILURE, Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(this, getString(R.string.INFO_DOWNLOAD_STARTED, songTitle),
						Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int dialogId) {
		switch (dialogId) {
		case 1:
			return new AlertDialog.Builder(this).setTitle("Options").setItems(
					R.array.SEARCH_MENU, new ArtistDialogListener(this))
					.create();
		}
		// Any dialog id other than 1 gets no dialog.
		return null;
	}
}
