/*
 * Runs music searches in two modes and shows the results in an expandable list with a load-more
 * footer. In mode 1, onClick builds a paged search URL for SosoSearchTask, whose callbacks
 * onPageParsed and onListLoaded fill the list; the artist panel is read from cached files or
 * fetched by ListenerTask through onLoadInBackground and onLoadDone. In mode 2, SongSearchTask
 * reports playlists through onPlaylistReady and paging data through onPageLinksFound. When
 * onLinkFound receives a song link, it can queue a download, open the player or broadcast the
 * link. AppConfig.searchIdle is a shared busy flag between clicks and the load callbacks.
 */
package tallavik.banclk.bestcool;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tallavik.banclk.bestcool.ads.AdsHelper;
import tallavik.banclk.bestcool.adapter.SearchExpandableAdapter;
import tallavik.banclk.bestcool.adapter.SongExpandableAdapter;
import tallavik.banclk.bestcool.bean.ArtistDetails;
import tallavik.banclk.bestcool.bean.AppConfig;
import tallavik.banclk.bestcool.bean.Placeholder;
import tallavik.banclk.bestcool.bean.Playlist;
import tallavik.banclk.bestcool.bean.TextPair;
import tallavik.banclk.bestcool.bean.SongInfo;
import tallavik.banclk.bestcool.callback.ItemCallback;
import tallavik.banclk.bestcool.callback.LoadCallback;
import tallavik.banclk.bestcool.callback.PlaylistCallback;
import tallavik.banclk.bestcool.database.HistoryDbHelper;
import tallavik.banclk.bestcool.download.DownloadQueueContract;
import tallavik.banclk.bestcool.search.LinkCheckListener;
import tallavik.banclk.bestcool.search.LinkCheckTask;
import tallavik.banclk.bestcool.search.ListenerTask;
import tallavik.banclk.bestcool.search.SongSearchTask;
import tallavik.banclk.bestcool.search.SosoSearchTask;
import tallavik.banclk.bestcool.util.DirectoryUtils;
import tallavik.banclk.bestcool.util.FileCache;
import tallavik.banclk.bestcool.util.NetUtils;
import tallavik.banclk.bestcool.util.StorageUtils;

/**
 * Acts as the click handler and as the listener for every search, link and artist task it starts,
 * so all task callbacks land on this one instance.
 */
public class Search extends Activity implements View.OnClickListener,
		LinkCheckListener, LoadCallback, PlaylistCallback, ItemCallback {

	private EditText keywordInput;
	private ImageView searchButton;

	private Spinner engineSpinner;
	private ArrayAdapter engineAdapter;
	String pageContent;
	private SosoSearchTask searchTask;
	private String searchUrl;
	private int pageNumber;
	private Button loadMoreButton;
	public AppValues appValues;
	/**
	 * After onListLoaded, searchList and searchListCopy refer to the same list object, and later
	 * mode 1 searches pass that object to SosoSearchTask.
	 */
	List<SongInfo> searchList;
	List searchListCopy;
	Playlist currentSong;
	private Placeholder songBean;
	LinearLayout loadingLayout;
	LinearLayout loadMoreLayout;
	ExpandableListView resultList;
	SongExpandableAdapter resultAdapter;
	/**
	 * Set by onPageParsed from each loaded page; while 1, the artist panel stays hidden after list
	 * loads and load-more clicks.
	 */
	int resultFlag;
	private String keyword;
	/**
	 * Decides what onLinkFound does with a link besides insertDownload: 1 broadcasts it and 2
	 * queues a download built from the track fields.
	 */
	int actionMode;
	String query;
	Bitmap albumArt;
	private ImageView artistImageView;
	private TextView artistNameView;
	private TextView artistContentView;
	LinearLayout artistLayout;
	private View footerView;
	String artistInfoUrl = "";
	/**
	 * Static, so it keeps the last link found across instances; onPageLinksFound passes it to each
	 * new SearchExpandableAdapter.
	 */
	public static String currentUrl;
	String songTitle, songArtist, songAlbum, shortSummary, fullSummary,
			trackTitle, trackArtist, trackAlbum, trackLyric;
	/**
	 * Gates insertDownload; while false, onLinkFound adds no row for selectedSong.
	 */
	boolean downloadEnabled;
	public static String albumArtDir = AppConfig.getMusicDirPath()
			+ "/albumArt";
	private static long cacheExpiryMs = AppConfig.cacheExpiryMs; // 12 hours
	/**
	 * selectionIndex is the list position restored after every adapter swap; openPlayerMode 2
	 * makes onLinkFound open NetPlayer.
	 */
	int selectionIndex, pendingPosition, openPlayerMode;
	/**
	 * Static list of mode 2 results; a mode 2 search clears it and onPlaylistReady appends to it.
	 */
	public static List songResults = new ArrayList();
	/**
	 * Holds the "flag" launch extra; the value "notify" gives the back key its default behaviour
	 * instead of the exit dialog.
	 */
	String launchFlag = "";
	LinkCheckTask linkCheckTask;
	Playlist selectedSong;
	private ListenerTask artistTask;
	SearchExpandableAdapter songAdapter;
	private SongSearchTask songSearchTask;
	private ArtistDetails artistInfo;
	Playlist selectedResult = null;
	String selectedUrl;
	public View loadingText = null;
	/**
	 * 1 selects the paged result search and 2 the song search; onClick and insertDownload branch
	 * on it.
	 */
	int searchMode = 1;
	String artistInfoText;
	private AbsListView.OnScrollListener scrollListener = new SearchScrollListener(
			this);

	// Replaces every occurrence of oldStr in resource with newStr.
	public static String replaceAll(String resource, String oldStr,
			String newStr) {
		// A null resource returns null before oldStr or newStr is used.
		if (resource == null)
			return null;
		// Returns resource itself when oldStr is absent. For example, "a-b-c" with "-" to "+":
		// index 1 copies "a+", lastIndex becomes 2, the next match at 3 copies "b+", lastIndex
		// becomes 4, no further match, and the tail "c" gives "a+b+c".
		int index = resource.indexOf(oldStr, 0);
		if (index >= 0) {
			char[] rs = resource.toCharArray();
			char[] rep = newStr.toCharArray();
			int offset = oldStr.length();
			StringBuffer outBuffer = new StringBuffer(rs.length);
			outBuffer.append(rs, 0, index).append(rep);
			int lastIndex = (index += offset);
			while ((index = resource.indexOf(oldStr, lastIndex)) > 0) {
				outBuffer.append(rs, lastIndex, index - lastIndex).append(rep);
				index += offset;
				lastIndex = index;
			}
			outBuffer.append(rs, lastIndex, rs.length - lastIndex);
			return outBuffer.toString();
		}
		return resource;
	}

	/**
	 * Passes key as the "kw" extra, which onCreate reads to start a search at once.
	 */
	public static void launch(Context context, String key) {
		Intent intent = new Intent(context, Search.class);
		intent.putExtra("kw", key);
		context.startActivity(intent);
	}

	/**
	 * Fills albumArt, shortSummary and fullSummary from the artist XML. Only IOException is
	 * handled here; other exceptions reach onLoadInBackground.
	 */
	private void fetchArtistInfo(String url) {

		try {
			// The first regex takes only the first extralarge image URL in the response.
			String str = NetUtils.fetchText(url);
			Pattern pattern = Pattern
					.compile("<image size=\"extralarge\">([\\s\\S]*?)</image>");
			Matcher matcher = pattern.matcher(str);
			if (matcher.find()) {
				Log.e("OnlineMusic","pattern : " + matcher.group(1));
				albumArt = NetUtils.downloadBitmap(matcher.group(1));
				if (albumArt != null) {
					// Scales by screen density, e.g. a 300x300 image at density 2.0 becomes
					// 600x600. The original is recycled only after the scaled copy exists, and
					// only when it is another bitmap (at density 1.0 it is the same one).
					float density = getResources().getDisplayMetrics().density;
					Bitmap scaledArtwork = Bitmap.createScaledBitmap(
							albumArt, (int) (density * albumArt.getWidth()),
							(int) (density * albumArt.getHeight()), true);
					if (scaledArtwork != albumArt)
						albumArt.recycle();
					albumArt = scaledArtwork;
				}
			}
			pattern = Pattern
					.compile("<summary>([\\s\\S]*?)</summary>");
			matcher = pattern.matcher(str);
			if (matcher.find()) {
				// Strips CDATA markers, entities of 1 to 10 letters, tags, and then the characters
				// ( / > ) <. For example, "<![CDATA[Band &amp; <b>Co</b>]]>" becomes "Band  Co".
				String summary = matcher.group(1)
						.replaceAll("<!\\[CDATA\\[", "")
						.replaceAll("\\]\\]>", "")
						.replaceAll("\\&[a-zA-Z]{1,10};", "")
						.replaceAll("<[^>]*>", "").replaceAll("[(/>)<]", "");
				Log.e("OnlineMusic", "summary 1: " + matcher.group(1));
				Log.e("OnlineMusic", "summary 2: " + summary);
				// For example, a 200-character summary is cut to 108 characters and then gets
				// "...(more)", 117 characters in all; a 50-character summary keeps all 50.
				shortSummary = summary.length() > 108 ? summary.substring(0, 108) : summary;
				shortSummary += "...(more)";
				// Encodes the summary with the platform default charset and decodes those bytes as
				// UTF-8.
				fullSummary = new String(summary.getBytes(), "UTF-8");
				Log.e("mContent--->", fullSummary);
			}
		} catch (IOException e) {
			showMessage("Not found or network can't connect, please try again.");
			e.printStackTrace();
		}
	}

	private void showMessage(String msg) {
		// Goes through runOnUiThread so callers such as fetchArtistInfo can show a toast from any
		// thread.
		runOnUiThread(new ToastRunnable(this, msg));
	}

	// Returns the file for name inside albumArtDir, or null if it would lie outside it.
	private static File albumArtFile(String name) {
		File base = new File(albumArtDir);
		File file = new File(base, name);
		try {
			// Both paths are canonical and the base gets a trailing separator, so a name such as
			// "../a.jpg" and a sibling folder such as "albumArtX" both fail the prefix test and
			// yield null.
			String basePath = base.getCanonicalPath();
			if (file.getCanonicalPath().startsWith(basePath + File.separator)) {
				return file;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	private void showExitDialog() {
		View dView = getLayoutInflater()
				.inflate(R.layout.dialog_exit, null);
		// The dialog is not cancelable, so it closes only through its buttons; only the cancel
		// listener receives the dialog itself.
		final Dialog alert = new Dialog(Search.this, R.style.dialog);
		alert.setCancelable(false);
		alert.setContentView(dView);
		alert.show();
		Button btnTimer = (Button) dView.findViewById(R.id.button1);
		Button btnExit = (Button) dView.findViewById(R.id.button2);
		Button btnCancel = (Button) dView.findViewById(R.id.button3);
		btnTimer.setOnClickListener(new CloseClickListener(
				Search.this));
		btnExit.setOnClickListener(new ExitClickListener(
				Search.this));
		btnCancel.setOnClickListener(new DialogCancelListener(Search.this,
				alert));
	}

	/**
	 * encodedKeyword is inserted as given, so callers encode it first. For example, keyword "abc" and
	 * page 2 end in "w=abc&p=2".
	 */
	public String buildSearchUrl(String encodedKeyword, int pageNum) {
		StringBuilder url =  new StringBuilder();
		url.append("http://cgi.music.soso.com/fcgi-bin/m.q?w=");
		url.append(encodedKeyword);
		url.append("&p=");
		url.append(pageNum);
		return url.toString();
	}

	/**
	 * onStart registers this receiver and onStop unregisters it, so it gets broadcasts only while
	 * the activity is started.
	 */
	private BroadcastReceiver songUrlReceiver = new SearchReceiver(
			this);

	@Override
	public void onLinkFound(String url) {
		currentUrl = url;
		// Copies the chosen song into songTitle, songArtist and songAlbum before insertDownload,
		// which reads only those fields.
		if (selectedSong != null) {
			songTitle = selectedSong.title;
			songArtist = selectedSong.singer;
			songAlbum = selectedSong.album;
			insertDownload(url);

			if (openPlayerMode == 2) {
				Intent playerIntent = new Intent();
				playerIntent.setClass(this, NetPlayer.class);
				playerIntent.putExtra("title", selectedSong.title);
				playerIntent.putExtra("artist", selectedSong.singer);
				playerIntent.putExtra("album", selectedSong.album);
				playerIntent.putExtra("url", currentUrl);
				playerIntent.putExtra("lrc", selectedSong.lyricUrl);
				playerIntent.putExtra("search_select", "ss");
				startActivity(playerIntent);
			}
		}
		
		// Runs regardless of selectedSong. With downloadEnabled set, actionMode 2 and a selected
		// song, one url adds two queue rows: one from insertDownload and one built here from the
		// track fields.
		if (actionMode == 1) {
			final Intent urlIntent = new Intent("ss.searchurl.mini");
			urlIntent.putExtra("title", trackTitle);
			urlIntent.putExtra("artist", trackArtist);
			urlIntent.putExtra("album", trackAlbum);
			urlIntent.putExtra("url", url);
			urlIntent.putExtra("search_select", "sg");
			sendBroadcast(urlIntent);

		} else if (actionMode == 2) {
			final ContentValues values = new ContentValues();
			values.put("title", trackTitle);
			values.put("artist", trackArtist);
			values.put("album", trackAlbum);
			values.put("control", Integer.valueOf(0));
			values.put("uri", url);
			values.put("mimetype", "audio/mp3");
			values.put("hint", trackTitle);
			values.put("lyric", trackLyric);

			Log.e("songTitle songArtist", songTitle + "-" + trackArtist);
			final Uri uri = getContentResolver().insert(DownloadQueueContract.CONTENT_URI, values);
			// A null Uri from insert means the row was not added, so the failure toast is shown
			// instead of the started message.
			if (uri == null) {
				Toast.makeText(this, R.string.ERR_DATABASE_FAILURE,
						Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(this,
						getString(R.string.INFO_DOWNLOAD_STARTED, trackTitle),
						Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * These interface callbacks need no work here and are left empty.
	 */
	@Override
	public void onLoadProgress() {
	}

	@Override
	public void onLoadStarted() {
	}

	@Override
	public void onLinkCheckStarted() {
	}
    
	@Override
	public void onListLoaded(List list) 
	{
		// Clears the busy state that onClick set, so the next search click is accepted.
		AppConfig.searchIdle = true;
		loadingText.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.GONE);
		if (resultFlag != 1 ) {
			artistLayout.setVisibility(View.VISIBLE);
		} else {
			artistLayout.setVisibility(View.GONE);
		}
		if (loadMoreButton.getText() == "") {
			loadMoreButton.setText("Load more...");
		}
		if (loadMoreLayout.getVisibility() == View.GONE) {
			loadMoreLayout.setVisibility(View.VISIBLE);
		}
		searchList = list;
		searchListCopy = list;
		Log.e("mSearchList", "" + searchList);
		// Builds a fresh adapter for each loaded list instead of notifying the old one, and then
		// restores the scroll position.
		resultAdapter = new SongExpandableAdapter(this, searchList, searchListCopy);
		resultList.setAdapter(resultAdapter);
		resultList.setSelection(selectionIndex);
	}

	@Override
	public void onLoadInBackground() 
	{
		// Catches whatever fetchArtistInfo does not handle; the fields it filled before the
		// failure stay set for onLoadDone.
		try {
			fetchArtistInfo(artistInfoUrl);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void onLinkChecked(boolean failed) {
	}

	@Override
	public void onListLoadStarted() 
	{
		loadingText.setVisibility(View.VISIBLE);
	}

	@Override
	public void onListLoadProgress() {
	}

	@Override
	public void onSearchFinished(boolean failed) 
	{
		// Restores the idle footer without touching the list, so the busy flag is cleared whether
		// or not failed is true.
		AppConfig.searchIdle = true;
		loadingText.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.GONE);
		if (loadMoreLayout.getVisibility() == View.GONE) {
			loadMoreLayout.setVisibility(View.VISIBLE);
		}
		if (loadMoreButton.getText() == "") {
			loadMoreButton.setText("Load more...");
		}
	}

	@Override
	public void onPageLinksFound(TextPair links) {
		// Rebuilds the adapter over the static songResults each time; the links stored in
		// searchQuery supply the query that mode 2 load-more sends.
		songAdapter = new SearchExpandableAdapter(this, songResults,
				currentUrl);
		resultList.setAdapter(songAdapter);
		resultList.setSelection(selectionIndex);
		if (songAdapter != null) {
			songAdapter.searchQuery = links;
		}
	}
	
	@Override
	public void onPlaylistReady(Playlist playlist) {
		// The last playlist reported becomes selectedSong, which onLinkFound uses for the download
		// and player.
		selectedSong = playlist;
		songResults.add(playlist);
		Log.e("mSgSRs", "" + songResults);
	}
	
	// Keywords for which no search is run.
	public boolean isBlockedArtist(final String artist) {
		// Only mode 1 calls this. contains checks are case-sensitive substring tests and
		// equalsIgnoreCase checks need the whole keyword, so "SCAN" is refused but "scanner" is
		// not, and "search" is refused because it contains "arc".
		return artist.contains("Kalafina") 
		|| artist.equalsIgnoreCase("Kalafin") 
		|| artist.equalsIgnoreCase("Kalafi") 
		|| artist.equalsIgnoreCase("Kalaf") 
		|| artist.equalsIgnoreCase("Kala") 
		|| artist.equalsIgnoreCase("UVERworld") 
		|| artist.equalsIgnoreCase("UVERworl") 
		|| artist.equalsIgnoreCase("UVERwor") 
		|| artist.equalsIgnoreCase("UVERwo") 
		|| artist.equalsIgnoreCase("UVERw") 
		|| artist.equalsIgnoreCase("UVER") 
		|| artist.contains("yui")
		|| artist.contains("miwa")
		|| artist.equalsIgnoreCase("scandal") 
		|| artist.equalsIgnoreCase("scanda") 
		|| artist.equalsIgnoreCase("scand") 
		|| artist.equalsIgnoreCase("scan") 
		|| artist.equalsIgnoreCase("claris") 
		|| artist.equalsIgnoreCase("clari") 
		|| artist.equalsIgnoreCase("clar")
		|| artist.contains("ciel")
		|| artist.contains("arc")
		|| artist.contains("l\'ar")
		|| artist.contains("l\'a")
		|| artist.contains("l\ufffd\ufffdar")
		|| artist.contains("l\ufffd\ufffda")
		|| artist.contains("9ni")
		|| artist.contains("yuk")
		|| artist.contains("\ufffd\u0765\ufffd\u03a5\ufffd")
		|| artist.contains("\ufffd\u0565\ufffd\ufffd\u01a5\ufffd"); 
	}

	@Override
	public void onLoadDone() 
	{
		// Pushes what fetchArtistInfo stored into artistInfo and then into the panel views.
		artistInfo.setSummary(fullSummary);
		artistInfo.setAlbumArt(albumArt);
		artistImageView.setImageBitmap(artistInfo.getAlbumArt());
		artistContentView.setText(artistInfo.getSummary());
		// Saves under the keyword's name so that the next mode 1 search for the same keyword reads
		// these files instead of fetching; a name that albumArtFile refuses is not saved.
		if (FileCache.isSdCardMounted()) {
			File txtFile = albumArtFile(keyword + ".txt");
			File imgFile = albumArtFile(keyword + ".jpg");
			if (fullSummary != null && txtFile != null) {
				FileCache.saveTextAsync(fullSummary, txtFile);
			}
			if (albumArt != null && imgFile != null)
				FileCache.saveBitmap(albumArt, imgFile);
		}
	}

	@Override
	public void onPageParsed() {
		// Without appValues, the previous pageContent is tested again.
		if (appValues != null) {
			pageContent = appValues.getSearchPage();
		}

		// Page content without the picture marker sets resultFlag to 1, which hides the artist
		// panel; any other page sets it back to 0.
		resultFlag = pageContent != null && !pageContent.contains("class=\"pic\" onclick=\"pgvClickStat") ? 1 : 0;
	}

	public void insertDownload(String url) {
		if (downloadEnabled) {
			// The fields hold the text the search already decoded, so they go in as they are.
			final ContentValues values = new ContentValues();

			// Reads the song fields that onLinkFound filled from selectedSong just before calling.
			values.put("title", songTitle);

			values.put("artist", songArtist);
			values.put("album", songAlbum);
			// Mode 2 requires selectedResult to be non-null here.
			if (searchMode == 2)
			values.put("lyric", selectedResult.lyricUrl);

			values.put("control", Integer.valueOf(0));
			values.put("uri", url);
			values.put("mimetype", "audio/mp3");
			values.put("hint", songTitle);

			Log.e("songTitle songArtist", songTitle + "-" + songArtist);
			Uri uri = getContentResolver().insert(DownloadQueueContract.CONTENT_URI, values);
			if (uri == null) {
				Toast.makeText(this, R.string.ERR_DATABASE_FAILURE,
						Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(this, getString(R.string.INFO_DOWNLOAD_STARTED,
						songTitle), Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Clicks on loadingText also arrive here but match no case, so they do nothing.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_search1:
		{
			// A history row is stored on every click, before the busy, empty-keyword and
			// block-list checks, so refused searches are recorded too.
			HistoryDbHelper historyDb = new HistoryDbHelper(this, "historylist.db", null, 1);
			ContentValues values = new ContentValues();
			values.put("keywords", keywordInput
					.getText().toString());
			historyDb.insertSearchHistory(values);
			historyDb.closeDatabase();
			
			// Hides the load-more row while a new search runs; the load callbacks show it again.
			if (loadMoreLayout.getVisibility() == View.VISIBLE) {
				loadMoreLayout.setVisibility(View.GONE);
			}
			try 
			{
				// searchIdle serves as a busy flag. It is cleared when a search starts and set again
				// by onListLoaded or onSearchFinished; meanwhile, clicks return here. A refused word starts
				// no search and leaves it set.
				if (!AppConfig.searchIdle) {
					Log.e("return=========>>>>>", "return");
					return;
				}
				if (searchMode == 1) 
				{
					if (artistLayout.getVisibility() == View.VISIBLE) {
						artistLayout.setVisibility(View.GONE);
					}
					// A new search always restarts at page 1, which load-more then advances.
					pageNumber = 1;
					keyword = keywordInput.getText().toString();
					if (keyword.length() <= 0) 
					{
						Toast.makeText(this, "Please input keyWords",Toast.LENGTH_SHORT).show();
						return;
					}

					if (isBlockedArtist(keyword)) {
						Toast.makeText(this,
								"No results, Please try other words.",
								Toast.LENGTH_SHORT).show();
						return;
					}
					Log.e("keywords",keyword);
					AppConfig.searchIdle = false;
					loadingLayout.setVisibility(View.VISIBLE);
					// Clears the list in place because the same object goes to SosoSearchTask
					// next, and notifying keeps the old adapter from showing stale rows.
					if (searchList != null) {
						searchList.clear();
						if (resultAdapter != null) {
							resultAdapter.notifyDataSetChanged();
						}
					}

					try {
						// The search service gets the keyword encoded as GBK; if encoding fails,
						// searchUrl keeps its previous value.
						searchUrl = buildSearchUrl(URLEncoder.encode(keyword,"GBK"), pageNumber);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					searchTask = new SosoSearchTask(this,this, appValues, searchList);
					searchTask.execute(new String[] { searchUrl });
					artistNameView.setText(keyword);
					try {
						// The artist query encodes the keyword as UTF-8, unlike the GBK search
						// URL.
						artistInfoUrl = "http://ws.audioscrobbler.com/2.0/?method=artist.getinfo&artist="
								+ URLEncoder.encode(keyword, "UTF-8")+ "&api_key=YOUR_LASTFM_API_KEY";
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}

					// The text and image caches are checked separately, so each missing file
					// starts its own ListenerTask, which means up to two fetches of the same URL.
					// Without a mounted card, no artist info is loaded.
					if (FileCache.isSdCardMounted()) {
						File txtFile = albumArtFile(keyword + ".txt");
						File imgFile = albumArtFile(keyword + ".jpg");
						if (txtFile != null && txtFile.exists()) {
							String contents = StorageUtils.readFile(txtFile.getPath());
							if (contents != null) {
								Log.e("contents", contents);
								artistContentView.setText(contents);
							}
						} else {
							artistTask = new ListenerTask(this,
									this);
							artistTask.execute(new String[] { artistInfoUrl });
						}
						if (imgFile != null && imgFile.exists()) {
							Bitmap bitmap = FileCache.loadBitmap(imgFile);
							if (bitmap != null)
								artistImageView.setImageBitmap(bitmap);
						} else {
							artistTask = new ListenerTask(this,
									this);
							artistTask.execute(new String[] { artistInfoUrl });
						}
					}
				} 
				else if (searchMode == 2)
				{
					if (artistLayout.getVisibility() == View.VISIBLE) {
						artistLayout.setVisibility(View.GONE);
					}
					// Mode 2 skips the block-list check and leaves pageNumber alone.
					keyword = keywordInput.getText().toString();
					if (keyword.length() <= 0) {
						Toast.makeText(this, "Please input keyWords",Toast.LENGTH_SHORT).show();
						return;
					}
					AppConfig.searchIdle = false;
					loadingLayout.setVisibility(View.VISIBLE);
					if (songResults != null) {
						songResults.clear();
					}
					// The "1" argument starts a fresh song search; load-more passes "2" with the
					// stored query.
					songSearchTask = new SongSearchTask(this, this,
							currentSong, appValues);
					songSearchTask.execute(new String[] { "1", keyword });
					resultList
							.setOnGroupClickListener(new SearchItemClickListener(
									this));
				}
				// A started or refused search returns here; only an exception from the block above
				// falls through to the load-more case.
				return;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
			// a failed search falls through to the load-more handling
		case R.id.search_loadmore:
			// An empty label marks paging as in progress; onListLoaded and onSearchFinished put
			// "Load more..." back.
			if (loadMoreButton.getText() != "") {
				loadMoreButton.setText("");
			}
			if (searchMode == 1) {
				resultList.setOnScrollListener(scrollListener);
				if (resultFlag != 1) {
					artistLayout.setVisibility(View.VISIBLE);
				} else {
					artistLayout.setVisibility(View.GONE);
				}
				// Each click advances one page; the search task appends to a copy of searchList.
				pageNumber = pageNumber + 1;
				buildSearchUrl(keyword, pageNumber);
				try {
					searchUrl = buildSearchUrl(URLEncoder.encode(keyword,"GBK"), pageNumber);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				searchTask = new SosoSearchTask(this,
						this, appValues, searchList);
				searchTask.execute(new String[] { searchUrl });
				resultAdapter.notifyDataSetChanged();
			} else if (searchMode == 2) {
				resultList.setOnScrollListener(scrollListener);
				if (songAdapter != null) {							
					// Mode 2 paging needs songAdapter.searchQuery, which only onPageLinksFound sets.
					int lastShowIndex = songAdapter.selectedIndex + 1;
					songAdapter.selectedIndex = lastShowIndex;					
					songSearchTask = new SongSearchTask(this,
							this, currentSong, appValues);
					songSearchTask.execute(new String[] { "2", songAdapter.searchQuery.second });
					songAdapter.notifyDataSetChanged();
				} else 
					loadMoreButton.setText("Load more...");
			}
			return;
		case R.id.btnPlay:
			Toast.makeText(this, "play....", Toast.LENGTH_SHORT).show();
			return;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);
		AdsHelper.addAdBanner(this);
		// The application object must be an AppValues, or this cast fails at startup.
		appValues = (AppValues) getApplicationContext();
		
		searchList = new ArrayList();
		searchListCopy = new ArrayList();
		currentSong = new Playlist();
		songBean = new Placeholder();
		artistInfo = new ArtistDetails();
		resultList = (ExpandableListView) findViewById(R.id.expandList);
		resultList.setOnScrollListener(scrollListener);
		keywordInput = (EditText) findViewById(R.id.search_edit);
		searchButton = (ImageView) findViewById(R.id.btn_search1);
		artistNameView = (TextView) findViewById(R.id.artist_name);
		artistImageView = (ImageView) findViewById(R.id.artist_img_id);
		artistLayout = (LinearLayout) findViewById(R.id.artist_layout);
		artistContentView = (TextView) findViewById(R.id.artist_content);
		loadingLayout = (LinearLayout) findViewById(R.id.Search_loding_center);
		// The footer is added before any adapter is set, which older list views require for
		// addFooterView.
		footerView = getLayoutInflater().inflate(R.layout.loadmore, null);
		loadMoreButton = ((Button) footerView.findViewById(R.id.search_loadmore));
		loadingText = footerView.findViewById(R.id.loding_center_text);
		loadMoreLayout = ((LinearLayout) footerView
				.findViewById(R.id.loadmore_layout));
		resultList.addFooterView(footerView);
		engineSpinner = ((Spinner) findViewById(R.id.select_engine));
		engineAdapter = new ArrayAdapter(this, 
				android.R.layout.simple_spinner_item, AppConfig.romanNumerals);
		engineAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		engineSpinner.setOnItemSelectedListener(new SearchSpinnerListener(this));
		engineSpinner.setAdapter(engineAdapter);
		pageNumber = 1;
		searchButton.setOnClickListener(this);
		loadMoreButton.setOnClickListener(this);
		loadingText.setOnClickListener(this);
		// A launch with extras searches at once without checking searchIdle or the block list.
		Bundle extras = getIntent().getExtras();
		if (extras != null) 
		{
			keyword = extras.getString("kw");
			keywordInput.setText(keyword);
			loadingLayout.setVisibility(View.VISIBLE);
			pageNumber = 1;
			launchFlag = extras.getString("flag");
			try {
				// searchUrl is built only for a real keyword, including not for the string "null";
				// the task starts in either case.
				if (keyword != null && !"null".equals(keyword)) {
					searchUrl = buildSearchUrl(URLEncoder.encode(keyword,"GBK"),pageNumber);
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			searchTask = new SosoSearchTask(this,this, appValues,searchList);
			searchTask.execute(new String[] { searchUrl });
		}
		// Creates the cache folder on first use; when it already exists, FileCache.trimCache works
		// through its ".jpg" files instead.
		if (FileCache.isSdCardMounted()) {
			File artDir = new File(albumArtDir);
			if (!artDir.exists()){
				DirectoryUtils.ensureDirectory(artDir);
			} else {
				FileCache.trimCache(albumArtDir, ".jpg");
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int dialogId) {
		switch (dialogId) {
		// Id 1 is the only dialog built here; any other id gets null.
		case 1:
			return new AlertDialog.Builder(this).setTitle("Options").setItems(
					R.array.SEARCH_MENU, new SearchOptionsListener(this))
					.create();
		}
		return null;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.list_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// Back opens the exit dialog and consumes the key, unless the activity was launched with
		// flag "notify".
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!"notify".equals(launchFlag)) {
				showExitDialog();
				ret = true;
			} else
				ret =  super.onKeyDown(keyCode,event);
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menu) {
		switch (menu.getItemId()) {
		case R.id.Setting:
			Intent settingsIntent = new Intent();
			settingsIntent.setClass(this, Setting.class);
			startActivity(settingsIntent);
			break;
		}

		// Returns true for every item, handled or not.
		return true;
	}

	public void showSongInfo() {
		View dView = getLayoutInflater().inflate(R.layout.song_info,null);
		TextView options = (TextView) dView.findViewById(R.id.songinfo_options);
		TextView title = (TextView) dView.findViewById(R.id.songinfo_title);
		TextView artist = (TextView) dView.findViewById(R.id.songinfo_artist);
		TextView album = (TextView) dView.findViewById(R.id.songinfo_album);
		TextView path = (TextView) dView.findViewById(R.id.songinfo_path);
		// The path row stays hidden because search results have no local file.
		path.setVisibility(View.GONE);
		Dialog alert = new Dialog(this, R.style.dialog);
		alert.setCancelable(false);
		alert.setContentView(dView);
		alert.show();
		// A tap anywhere on the dialog's view or outside it closes the dialog, even though it
		// cannot be cancelled with back.
		dView.setOnClickListener(new DismissDialogListener(this, alert));
		options.setText("Song infos");
		// Only the title goes through StorageUtils.reencode; artist and album are shown as stored.
		title.setText(StorageUtils.reencode(songTitle));
		artist.setText(songArtist);
		album.setText(songAlbum);
		alert.setCanceledOnTouchOutside(true);
	}

	@Override
	protected void onStart() {
		super.onStart();
		IntentFilter filter = new IntentFilter();
		// Listens for both song-url actions with the same receiver.
		filter.addAction("search.song.url");
		filter.addAction("search.song.url.down");
		registerReceiver(songUrlReceiver, new IntentFilter(filter));
	}

	@Override
	protected void onStop() {
		unregisterReceiver(songUrlReceiver);
		super.onStop();
	}

	@Override
	public void onSearchStarted() {
		// Shows the footer's loading text until onListLoaded or onSearchFinished hides it.
		loadingText.setVisibility(View.VISIBLE);
	}
}
