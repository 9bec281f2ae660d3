/*
 * Shows one track from a list passed in as intent extras and drives playback by sending intents
 * with an "op" code to the MUSIC_SERVICE action. onCreate and onNewIntent load the parallel id,
 * title, artist and album arrays plus a position and reset the shuffle state. Each onResume
 * registers the broadcast receiver and calls playCurrent, which stops any running service, records
 * the play, loads cached lyrics and album art or starts lookup tasks, posts an ongoing
 * notification and asks the service to play. Previous and next pick a new position from the repeat
 * mode, the shuffle history or list wraparound, then call stopMusic and playCurrent in that order.
 * Repeat and shuffle state and several views are static, so they are shared by every instance of
 * this activity and by any other class that reads them.
 */
package tallavik.banclk.bestcool;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import tallavik.banclk.bestcool.ads.AdsHelper;
import tallavik.banclk.bestcool.bean.AppConfig;
import tallavik.banclk.bestcool.database.MusicDbHelper;
import tallavik.banclk.bestcool.search.CoverTask;
import tallavik.banclk.bestcool.search.ImageListener;
import tallavik.banclk.bestcool.search.LyricListener;
import tallavik.banclk.bestcool.search.BaiduLyricTask;
import tallavik.banclk.bestcool.service.PlaybackService;
import tallavik.banclk.bestcool.service.ServiceBinder;
import tallavik.banclk.bestcool.util.DirectoryUtils;
import tallavik.banclk.bestcool.util.FileCache;
import tallavik.banclk.bestcool.util.StorageUtils;

public class Player extends Activity implements View.OnClickListener,
		LyricListener, ImageListener {

	int duration;

	private ImageView shuffleButton;
	private ImageView repeatButton;
	private ImageView shareButton;
	/**
	 * Static, so each new instance's onCreate rebinds them to its own layout, and every reader
	 * sees the views of the newest one.
	 */
	public static TextView titleText;
	public static TextView artistText;
	public static TextView albumText;
	SharedPreferences prefs;

	/**
	 * Only a starting value: onCreate replaces both paths with the storage root plus a preference
	 * path, and since they are static that replacement applies to every instance.
	 */
	public static String albumArtDir = AppConfig.getMusicDirPath() + "/albumArt";
	public static String lyricDir = AppConfig.getMusicDirPath() + "/lyric";

	private ImageButton prevButton, playButton, pauseButton, nextButton;

	public static ImageView albumArtView;
	public static TextView lyricText;
	SeekBar seekBar;
	TextView currentTimeView;
	TextView totalTimeView;

	int currentTime;

	/**
	 * Parallel arrays: one index describes one track, ids holds MediaStore audio ids, and position
	 * must be a valid index into all of them.
	 */
	String[] titles;
	String[] artists;
	String[] albums;
	int position;
	int[] ids;

	private String packageName;

	// 1 repeats the current track, 2 repeats the whole list
	public static int repeatMode = 2;
	public static boolean shuffleEnabled = false;
	/**
	 * Positions already played in the current shuffle round, with -1 in unused slots; shuffleCount
	 * is how many slots are filled.
	 */
	public static int[] shuffleHistory;
	public static int shuffleCount = 0;
	/**
	 * Draws a uniform index in [0, bound) and redraws while it is in the history. Example with
	 * bound 4 and history {2, -1, -1, -1}: a draw of 2 is rejected, a draw of 0 is returned. The
	 * -1 slots never match a valid index.
	 */
	public static int randomIndex(int bound) {
		int index = (int) (Math.random() * bound);
		while (isInHistory(index, bound)) {
			index = (int) (Math.random() * bound);
		}
		return index;
	}
	/**
	 * Both paths are made canonical, which resolves ".." parts and links, and a separator is
	 * appended so a sibling such as "lyricX" does not pass as inside "lyric". Example: a title of
	 * "../x" resolves outside lyricDir, so this returns false. An IOException also gives false, so
	 * callers skip the file.
	 */
	private static boolean isInsideDir(String dir, File file) {
		try {
			String base = new File(dir).getCanonicalPath();
			if (!base.endsWith(File.separator)) {
				base = base + File.separator;
			}
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Linear scan of the first count slots; count must not exceed shuffleHistory.length.
	 */
	public static boolean isInHistory(int value, int count) {
		for (int i = 0; i < count; i++) {
			if (value == shuffleHistory[i]) {
				return true;
			}
		}
		return false;
	}

	public View centerText = null;

	/**
	 * The bitmap on screen: set when art is read from disk or delivered by the cover task, cleared
	 * in onImageLoadStarted.
	 */
	Bitmap currentBitmap;

	/**
	 * Read from preferences in onCreate, defaulting to true; they decide whether playCurrent
	 * starts a lookup when no cached file exists.
	 */
	boolean autoLyric;
	boolean autoAlbumArt;

	/**
	 * Kept so playCurrent can cancel the previous track's lookup. The callbacks read position when
	 * they run, so a late result from an older lookup would be shown and saved under the new
	 * track's file name.
	 */
	private BaiduLyricTask lyricTask;
	private CoverTask albumArtTask;

	/**
	 * Registered in onResume and unregistered in onPause.
	 */
	private BroadcastReceiver playerReceiver = new PlayerReceiver(this);

	/**
	 * Asks the service to seek by sending op 3 with the target in the "progress" extra; the
	 * seeking itself happens in the service.
	 */
	final void seekTo(int position) {

		Intent gotoIntent = new Intent();
		gotoIntent.setAction("tallavik.banclk.bestcool.MUSIC_SERVICE");
		gotoIntent.putExtra("op", 3);
		gotoIntent.putExtra("progress", position);
		startService(gotoIntent);

	}

	/**
	 * Arguments are appended as given, so the caller must already have percent-encoded them. Album
	 * and appendix stay empty and size is 4 * 1024 * 1024 = 4194304.
	 */
	public String buildLyricUrl(String title, String artist) {
		StringBuilder builder = new StringBuilder();
		builder.append("http://mp3.baidu.com/");
		builder.append("lrc?");
		builder.append("song=").append(title);
		builder.append("&singer=").append(artist);
		builder.append("&album=").append("");
		builder.append("&appendix=").append("");
		builder.append("&size=").append(4 * 1024 * 1024);
		builder.append("&cat=").append(0);
		builder.append("&attr=").append(0);
		String url = builder.toString();
		return url;

	}

	@Override
	public void onLyricLoadStarted() {

		// Clears the previous track's lyrics while the new lookup runs.
		lyricText.setText("");
	}

	/**
	 * Saves under "artist_album.jpg", the same name playCurrent looks for, so the next play of
	 * this track reads the file instead of looking it up. A null bitmap clears the view but is not
	 * saved.
	 */
	@Override
	public void onImageLoaded(Bitmap bitmap) {
		currentBitmap = bitmap;
		albumArtView.setImageBitmap(bitmap);

		if (FileCache.isSdCardMounted()) {
			File bmpFile = new File(albumArtDir + "/" + artists[position] + "_"
					+ albums[position] + ".jpg");
			if (bitmap != null && isInsideDir(albumArtDir, bmpFile)) {
				Log.e("PLAYERsaveBMP", "------->");
				FileCache.saveBitmap(bitmap, bmpFile);
			}
		}
	}

	/**
	 * Saves under "title_lrc.txt", the name playCurrent reads, on a background write; a null lyric
	 * is shown but not saved.
	 */
	@Override
	public void onLyricLoaded(String lyric) {

		lyricText.setText(lyric);
		if (FileCache.isSdCardMounted()) {
			File lrcFile = new File(lyricDir + "/" + titles[position]
					+ "_lrc.txt");
			if (lyric != null && isInsideDir(lyricDir, lrcFile)) {
				Log.e("PLAYERsaveFile", "------->");
				FileCache.saveTextAsync(lyric, lrcFile);

			}
		}
	}

	@Override
	public void onFinished(boolean failed) {

	}

	/**
	 * Order matters: stop the old playback, record the play, cancel stale lookups, fill lyrics and
	 * art, update text and notification, then send the play request.
	 */
	public void playCurrent() {

		// Stops whichever of the two services is running so only one plays, and hides the matching
		// layout in Main.
		if (ServiceBinder.service != null) {

			Main.sgFullLayout.setVisibility(View.GONE);
			ServiceBinder.service.release();
			ServiceBinder.service.stopSelf();
		}
		if (PlaybackService.instance != null) {
			Main.ssFullLayout.setVisibility(View.GONE);
			PlaybackService.instance.release();
			PlaybackService.instance.stopSelf();
		}

		Log.e("mTitles[pos]---", titles[position]);
		recordPlay(ids[position]);

		if (lyricTask != null) {
			lyricTask.cancel(true);
		}
		if (albumArtTask != null) {
			albumArtTask.cancel(true);
		}

		// With no mounted card neither cache files nor lookups are used; only the text fields
		// below are set.
		if (FileCache.isSdCardMounted()) {
			File lrcFile = new File(lyricDir + "/" + titles[position]
					+ "_lrc.txt");
			// Example: title "Song" with lyricDir "/sdcard/m/lyric" reads
			// "/sdcard/m/lyric/Song_lrc.txt" if it exists.
			if (isInsideDir(lyricDir, lrcFile) && lrcFile.exists()) {
				String contents = StorageUtils.readFile(lyricDir + "/"
						+ titles[position] + "_lrc.txt");
				if (contents != null) {
					Log.e("contents", contents);
					lyricText.setText(contents);
				}

			} else if (autoLyric) {
				Log.e("ifAUTOSTART", "------");
				lyricTask = new BaiduLyricTask(this);
				try {
					// Title and artist are lower-cased and percent-encoded as GBK before they go
					// into the query.
					lyricTask.execute(buildLyricUrl(
							URLEncoder.encode(
									StorageUtils.reencode(titles[position])
											.toLowerCase(), "GBK"),
							URLEncoder.encode(
									StorageUtils.reencode(artists[position])
											.toLowerCase(), "GBK")));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

			}

			// Example: artist "A" and album "B" give "A_B.jpg" inside albumArtDir.
			File bmpFile = new File(albumArtDir + "/" + artists[position] + "_"
					+ albums[position] + ".jpg");
			if (isInsideDir(albumArtDir, bmpFile) && bmpFile.exists()) {

				Bitmap albumartBitmap = FileCache.loadBitmap(bmpFile);
				currentBitmap = albumartBitmap;
				albumArtView.setImageBitmap(albumartBitmap);
			} else if (autoAlbumArt) {
				albumArtTask = new CoverTask(this, this);
				albumArtTask.execute(StorageUtils.reencode(artists[position]),
						StorageUtils.reencode(albums[position]));
			}

		}

		titleText.setText(StorageUtils.reencode(titles[position]));
		artistText.setText(StorageUtils.reencode(artists[position]));
		albumText.setText(StorageUtils.reencode(albums[position]));

		// The notification uses id 111, the same id pauseMusic and stopMusic cancel.
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		RemoteViews contentView = new RemoteViews(getPackageName(),
				R.layout.notify_statusbar);
		contentView.setImageViewResource(R.id.notify_icon,
				R.drawable.notify_play);
		contentView.setTextViewText(R.id.notify_name,
				StorageUtils.reencode(titles[position]));
		contentView.setTextViewText(R.id.notify_artist_album, getString(
				R.string.notification_artist_album,
				StorageUtils.reencode(artists[position]),
				StorageUtils.reencode(albums[position])));

		Notification notification = new Notification();
		notification.contentView = contentView;
		notification.tickerText = StorageUtils.reencode(titles[position]);

		// Ongoing, so the user cannot swipe it away; it goes away only when cancelled.
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		notification.icon = R.drawable.notify_play;
		// Tapping the notification reopens Player with the same list and position.
		// FLAG_UPDATE_CURRENT with request code 0 replaces the extras of any earlier pending
		// intent, so the latest list wins.
		Intent intent = new Intent(Player.this, Player.class);
		intent.putExtra("mIds", ids);
		intent.putExtra("mTitles", titles);
		intent.putExtra("mArtists", artists);
		intent.putExtra("mAlbums", albums);
		intent.putExtra("position", position);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		notification.contentIntent = PendingIntent.getActivity(Player.this, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		notificationManager.notify(111, notification);
		// Only the on image is set here; the off image is set by the shuffle toggle in onClick.
		if (shuffleEnabled) {
			shuffleButton.setImageResource(R.drawable.btn_shuffle_on);
		}
		playButton.setVisibility(View.GONE);
		pauseButton.setVisibility(View.VISIBLE);

		// The service gets the whole list plus the position with op 1, so it knows the list as
		// well as the track.
		Intent gotoIntent = new Intent();

		gotoIntent.putExtra("mIds", ids);
		gotoIntent.putExtra("mTitles", titles);
		gotoIntent.putExtra("mArtists", artists);
		gotoIntent.putExtra("mAlbums", albums);
		gotoIntent.setAction("tallavik.banclk.bestcool.MUSIC_SERVICE");
		gotoIntent.putExtra("position", position);
		gotoIntent.putExtra("op", 1);
		Log.e("Player.pos===>", position + "");
		startService(gotoIntent);

	}

	/**
	 * Keeps a per-track play counter in the database "<package>.db", version 1. An existing row
	 * gets clicks plus one and a new "latest" time; otherwise a row with clicks 1 is inserted.
	 * Both paths also set the MediaStore DATE_MODIFIED of the track to the current time in
	 * seconds, e.g. 5500 ms gives 5.
	 */
	public void recordPlay(int play_id) {

		MusicDbHelper dbHelper = new MusicDbHelper(this, packageName + ".db",
				null, 1);
		Cursor cursor = dbHelper.queryByPlayId(play_id);
		Date curDate = new Date(System.currentTimeMillis());
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		String date = formatter.format(curDate);
		long millis = System.currentTimeMillis();
		if (cursor != null && cursor.getCount() != 0) {

			cursor.moveToNext();

			Log.e("bbbbbb", "----------");
			// Reads clicks from column index 2 of the first row, so this depends on the column
			// order of queryByPlayId.
			int clicks = cursor.getInt(2);
			clicks++;
			ContentValues cv = new ContentValues();
			cv.put("play_id", play_id);
			cv.put("clicks", clicks);
			cv.put("latest", date);
			dbHelper.updateByPlayId(cv, play_id);

			ContentResolver contentResolver = this.getContentResolver();
			Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

			ContentValues values = new ContentValues();

			values.put(MediaStore.Audio.Media.DATE_MODIFIED, millis / 1000);
			// The selection matches the _ID column against the track id written as a quoted
			// string.
			contentResolver.update(uri, values, MediaStore.Audio.Media._ID
					+ "='" + play_id + "'", null);
			Log.e("MediaStore.Audio.Media._ID----", MediaStore.Audio.Media._ID
					+ "='" + play_id + "'");

		} else {
			ContentValues cv = new ContentValues();
			cv.put("play_id", play_id);
			cv.put("clicks", 1);
			cv.put("latest", date);
			dbHelper.insertMusic(cv);

			ContentResolver contentResolver = this.getContentResolver();
			Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

			ContentValues values = new ContentValues();

			values.put(MediaStore.Audio.Media.DATE_MODIFIED, millis / 1000);
			contentResolver.update(uri, values, MediaStore.Audio.Media._ID
					+ "='" + play_id + "'", null);
			Log.e("MediaStore.Audio.Media._ID----", MediaStore.Audio.Media._ID
					+ "='" + play_id + "'");

		}
		// The cursor and database are closed on both paths.
		if (cursor != null) {
			cursor.close();
		}

		if (dbHelper != null) {
			dbHelper.closeDatabase();
		}

	}

	/**
	 * Cancels the notification and sends op 2 to the service.
	 */
	public void pauseMusic() {
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		notificationManager.cancel(111);
		Intent gotoIntent = new Intent();
		gotoIntent.setAction("tallavik.banclk.bestcool.MUSIC_SERVICE");
		gotoIntent.putExtra("op", 2);
		startService(gotoIntent);
	}

	/**
	 * With a one-track list or repeatMode 1, the service gets op 4 with length 1 and the same
	 * position is played again, without stopMusic. Shuffle draws a random track, just as next
	 * does. Otherwise the position wraps backwards: with 5 tracks, position 0 goes to 4.
	 */
	public void playPrevious() {
		if (ids.length == 1 || repeatMode == 1) {
			Intent repeatIntent = new Intent();
			repeatIntent.setAction("tallavik.banclk.bestcool.MUSIC_SERVICE");
			repeatIntent.putExtra("length", 1);
			repeatIntent.putExtra("op", 4);
			startService(repeatIntent);
			playCurrent();
		} else {
			if (shuffleEnabled) {
				// A round stores at most ids.length - 1 positions, then clears the history and
				// starts again with the current track. Example with 3 tracks: counts 0 and 1 store
				// the current track and draw an unplayed one; at count 2 the history is reset.
				if (shuffleCount < ids.length - 1) {

					// record current track to history.
					shuffleHistory[shuffleCount] = position;
					position = randomIndex(ids.length);
					shuffleCount++;
				} else {
					// reset and start a new loop.
					shuffleCount = 0;
					for (int i = 0; i < ids.length; i++) {
						shuffleHistory[i] = -1;
					}
					shuffleHistory[shuffleCount] = position;
					position = randomIndex(ids.length);

					shuffleCount++;
				}
			} else {
				if (position == 0) {
					position = ids.length - 1;

				} else if (position > 0) {
					position--;

				}
			}
			// stopMusic sends op 6 and cancels the notification, then playCurrent posts a new one
			// and sends op 1.
			stopMusic();
			playCurrent();
		}
	}

	/**
	 * Mirrors playPrevious but sends op 5 and wraps forward: with 5 tracks, position 4 goes to 0.
	 */
	public void playNext() {
		if (ids.length == 1 || repeatMode == 1) {

			Intent repeatIntent = new Intent();
			repeatIntent.setAction("tallavik.banclk.bestcool.MUSIC_SERVICE");
			repeatIntent.putExtra("length", 1);
			repeatIntent.putExtra("op", 5);
			startService(repeatIntent);
			playCurrent();
		} else {
			if (shuffleEnabled) {
				if (shuffleCount < ids.length - 1) {

					// record current track to history.
					shuffleHistory[shuffleCount] = position;
					position = randomIndex(ids.length);
					shuffleCount++;
				} else {
					// reset and start a new loop.
					shuffleCount = 0;
					for (int i = 0; i < ids.length; i++) {
						shuffleHistory[i] = -1;
					}

					shuffleHistory[shuffleCount] = position;
					position = randomIndex(ids.length);

					shuffleCount++;
				}
			} else {
				if (position == ids.length - 1) {
					position = 0;

				} else if (position < ids.length - 1) {
					position++;

				}
			}

			stopMusic();
			playCurrent();

		}
	}

	/**
	 * Cancels notification 111 and sends op 6 to the service.
	 */
	public void stopMusic() {
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		notificationManager.cancel(111);

		Intent gotoIntent = new Intent();
		gotoIntent.setAction("tallavik.banclk.bestcool.MUSIC_SERVICE");
		gotoIntent.putExtra("op", 6);
		startService(gotoIntent);
	}

	@Override
	public void onImageLoadStarted() {
		// Clears the previous track's art while the new cover is loading.
		currentBitmap = null;
		albumArtView.setImageBitmap(null);
	}

	public void shareSong() {
		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		shareIntent.setType("audio/*");
		shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
				"A great Music download tool");
		String shareBody = "Hi, sweetie, I am enjoying a wonderful song " + "\""
				+ titles[position]
				+ "\" from MP3 Music Download, an excellent tool worth a shot! You won't be disappointed after using it! Download Mp3 Music download and Search "
				+ "\"" + titles[position]
				+ "\" in search former and download it totally free."
				+ " Mp3 Music download Link: "
				+ "https://market.android.com/details?id="
				+ getApplication().getPackageName();
		shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, ContentUris
				.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
						ids[position]));
		shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
		try {

			startActivity(Intent.createChooser(shareIntent, "Share via"));
		} catch (android.content.ActivityNotFoundException ex) {
			Toast.makeText(Player.this, "Unable to share", Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Tapping the album art opens dialog 1. Turning shuffle on clears the history to -1. Repeat
	 * alternates between 2 and 1, and any other value is left unchanged.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.Local_AlbumArt:
			showDialog(1);
			break;
		case R.id.Local_share:
			shareSong();
			break;

		case R.id.btn_shuffle:

			if (!shuffleEnabled) {
				for (int i = 0; i < ids.length; i++) {
					shuffleHistory[i] = -1;
				}
				shuffleEnabled = true;
				shuffleButton.setImageResource(R.drawable.btn_shuffle_on);

			} else {
				shuffleEnabled = false;
				shuffleButton.setImageResource(R.drawable.btn_shuffle_off);
			}
			break;
		case R.id.Local_btn_prev:
			playPrevious();
			break;
		case R.id.Local_btn_play:
			playCurrent();
			pauseButton.setVisibility(View.VISIBLE);
			playButton.setVisibility(View.GONE);
			break;
		case R.id.Local_btn_pause:
			pauseMusic();
			pauseButton.setVisibility(View.GONE);
			playButton.setVisibility(View.VISIBLE);
			break;
		case R.id.Local_btn_next:
			playNext();
			break;

		case R.id.btn_repeat:

			switch (repeatMode) {
			case 2:
				repeatMode = 1;
				repeatButton.setImageResource(R.drawable.btn_repeat_repeat_one);
				break;
			case 1:
				repeatMode = 2;
				repeatButton.setImageResource(R.drawable.btn_repeat_repeat_all);
				break;
			}
			break;
		}
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.e("lifecyclemethod-------->", "onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.player);
		AdsHelper.addAdBanner(this);
		packageName = getApplicationContext().getPackageName();

		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// The stored preference path is appended to the storage root. If no preference is set, the
		// relative AppConfig path is used as the default.
		lyricDir = AppConfig.getStorageRoot()
				+ prefs.getString("lryic path", AppConfig.lyricDirPath);
		albumArtDir = AppConfig.getStorageRoot()
				+ prefs.getString("album path", AppConfig.albumArtDirPath);
		autoLyric = prefs.getBoolean("auto lryic", true);
		autoAlbumArt = prefs.getBoolean("auto albumart", true);

		Log.e("ALBUMART_PATH", albumArtDir);
		Log.e("LRC_PATH", lyricDir);
		Log.e("isAutoLrc", autoLyric + "");
		Log.e("isAutoAlbum", autoAlbumArt + "");

		Intent intent = getIntent();
		// getExtras() must be non-null and hold every array, and position must index them; the log
		// line below already reads titles[position].
		titles = intent.getExtras().getStringArray("mTitles");
		artists = intent.getExtras().getStringArray("mArtists");
		albums = intent.getExtras().getStringArray("mAlbums");
		position = intent.getExtras().getInt("position");
		ids = intent.getExtras().getIntArray("mIds");
		Log.e("xinxibuduia========>", titles[position]);
		// shuffleHistory is sized here and in onNewIntent to the list it serves, every slot unused
		// (-1), and a new shuffle round starts.
		if (ids != null) {
			shuffleHistory = new int[ids.length];
			Arrays.fill(shuffleHistory, -1);
			shuffleCount = 0;
		}

		albumArtView = (ImageView) findViewById(R.id.Local_AlbumArt);
		titleText = (TextView) findViewById(R.id.Local_title);
		artistText = (TextView) findViewById(R.id.Local_Artist);
		albumText = (TextView) findViewById(R.id.Local_Album);

		seekBar = (SeekBar) findViewById(R.id.SeekBar_Local);
		playButton = (ImageButton) findViewById(R.id.Local_btn_play);
		pauseButton = (ImageButton) findViewById(R.id.Local_btn_pause);
		prevButton = (ImageButton) findViewById(R.id.Local_btn_prev);
		nextButton = (ImageButton) findViewById(R.id.Local_btn_next);
		centerText = findViewById(R.id.center_txt);
		currentTimeView = (TextView) findViewById(R.id.CurrentTime_Local);
		totalTimeView = (TextView) findViewById(R.id.TotalTime_Local);
		lyricText = (TextView) findViewById(R.id.Local_lrc);

		shuffleButton = (ImageView) findViewById(R.id.btn_shuffle);
		repeatButton = (ImageView) findViewById(R.id.btn_repeat);
		shareButton = (ImageView) findViewById(R.id.Local_share);

		titleText.setText(StorageUtils.reencode(titles[position]));
		artistText.setText(StorageUtils.reencode(artists[position]));
		albumText.setText(StorageUtils.reencode(albums[position]));

		albumArtView.setOnClickListener(this);
		playButton.setOnClickListener(this);
		pauseButton.setOnClickListener(this);
		prevButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		shuffleButton.setOnClickListener(this);
		repeatButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);

		// repeatMode is static, so it keeps its value across instances and the button is drawn to
		// match it.
		if (repeatMode == 1) {
			repeatButton.setImageResource(R.drawable.btn_repeat_repeat_one);
		} else {
			repeatButton.setImageResource(R.drawable.btn_repeat_repeat_all);
		}

		centerText.setVisibility(View.VISIBLE);

		// Seek bar changes go to PlayerSeekListener, which gets this activity.
		seekBar.setOnSeekBarChangeListener(new PlayerSeekListener(this));

	}

	/**
	 * Id 1 builds the options dialog, whose two items are handled by PlayerOptionListener; any
	 * other id gives null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog dialog;
		switch (id) {

		case 1:
			dialog = new AlertDialog.Builder(this).setTitle("Options")
					.setItems(new String[] { "Set Wallpaper", "View singer" },
							new PlayerOptionListener(this)).create();
			break;

		default:
			dialog = null;
		}
		return dialog;
	}

	/**
	 * Replaces the list and position and resets shuffle without starting playback; Android calls
	 * onResume next, and that calls playCurrent with the new position. setIntent makes getIntent
	 * return this intent from now on.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		titles = intent.getExtras().getStringArray("mTitles");
		artists = intent.getExtras().getStringArray("mArtists");
		albums = intent.getExtras().getStringArray("mAlbums");
		position = intent.getExtras().getInt("position");
		ids = intent.getExtras().getIntArray("mIds");
		if (ids != null) {
			shuffleHistory = new int[ids.length];
			Arrays.fill(shuffleHistory, -1);
			shuffleCount = 0;
		}
		Log.e("xinxibuduia========>riririririririi", titles[position]);
		Log.e("go in", "OnNewIntent进来了");

		setIntent(intent);

	}

	/**
	 * Shuts down PlaybackService.instance only when it is not playing. Both teardown steps ignore
	 * exceptions, so a receiver or binding that was never set up does not crash the pause.
	 */
	@Override
	protected void onPause() {
		super.onPause();

		if (PlaybackService.instance != null) {
			if (!PlaybackService.instance.isPlaying())
				PlaybackService.instance.shutdown();
		}
		try {
			unregisterReceiver(playerReceiver);
		} catch (Exception e) {
		}
		try {
			PlaybackService.unbindService(this);
		} catch (Exception e) {
		}

	}

	/**
	 * Registers for the service's three broadcast actions, then calls playCurrent, so every resume
	 * restarts the current position and recordPlay counts it again.
	 */
	@Override
	protected void onResume() {
		Log.e("lifecyclemethod-------->", "onResume");
		super.onResume();
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction("tallavik.banclk.bestcool.duration");
		iFilter.addAction("tallavik.banclk.bestcool.current");
		iFilter.addAction("tallavik.banclk.bestcool.update");
		registerReceiver(playerReceiver, iFilter);

		playCurrent();

	}

	/**
	 * Creates missing cache folders; an existing album art folder is trimmed of ".jpg" files
	 * through trimCache, while the lyric folder is never trimmed here.
	 */
	@Override
	protected void onStart() {
		Log.e("lifecyclemethod-------->", "onStart");
		super.onStart();
		if (FileCache.isSdCardMounted()) {
			File albumartDir = new File(albumArtDir);
			if (!albumartDir.exists()) {

				DirectoryUtils.ensureDirectory(albumartDir);

				Log.e("MB", FileCache.getAvailableStorage() + "");

				Log.e("albumartDir", albumartDir.exists() + "");
			} else {
				FileCache.trimCache(albumArtDir, ".jpg");
			}

			File lrcDir = new File(lyricDir);
			if (!lrcDir.exists()) {
				DirectoryUtils.ensureDirectory(lrcDir);
				Log.e("lrcDir", lrcDir.exists() + "");
			}
		}

	}
}
