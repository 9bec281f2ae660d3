/*
 * Robolectric tests for the local player screen and LocalPlayService, with the player opened the
 * way the song list's long-press menu opens it. play() opens the all-songs list, long-presses a
 * row, taps Play and opens Player with the intent that was started. tap() and op() press controls
 * or send numbered ops to the service, then run services and idle so the service's effects land
 * before any assert. repeatMode, shuffleEnabled, shuffleHistory, lyricDir and albumArtDir are
 * static on Player, so tests read them directly and sometimes preset them. Further tests cover the
 * notice, phone calls, the lyric and cover caches, settings-driven cache paths, sharing, wallpaper
 * and cache trimming.
 */
package tallavik.banclk.bestcool;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import standin.StandIns;
import tallavik.banclk.bestcool.bean.AppConfig;
import tallavik.banclk.bestcool.service.LocalPlayService;
import tallavik.banclk.bestcool.util.FileCache;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest extends LocalTestBase {
	/**
	 * The list last opened by play(); its ids are compared with what the notice's tap reopens.
	 */
	LocalAct list;

	/** Opens the player the way the song menu does, on row pos of all songs. */
	private Player play(int pos) {
		list = songs(100);
		longPress(list, pos);
		// The latest dialog is the long-press song menu.
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.menu_play).performClick();
		// Opens the player with the intent the menu's Play button started from the list.
		Player p = open(Player.class, next(list));
		// The service start is only queued until services are run.
		StandIns.runServices();
		idle();
		return p;
	}

	private static String text(Player p, int id) {
		return ((TextView) p.findViewById(id)).getText().toString();
	}

	/**
	 * Returns the posted notification with this id, or null once it has been cancelled.
	 */
	private Notification notice(int id) {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
	}

	/** Taps a control and lets the service carry out what it was sent. */
	private static void tap(Player p, int id) {
		p.findViewById(id).performClick();
		StandIns.runServices();
		idle();
	}

	private static void op(Player p, int op) {
		// Ops travel as an "op" extra on the music service action.
		p.startService(new Intent("tallavik.banclk.bestcool.MUSIC_SERVICE").putExtra("op", op));
		StandIns.runServices();
		idle();
	}

	@Test
	public void playPauseSeekNoticeAndPlayRecord() throws Exception {
		Player p = play(0);
		assertEquals("Red River", text(p, R.id.Local_title));
		assertTrue(LocalPlayService.mediaPlayer.isPlaying());
		// The duration broadcast sets the seek bar and the total time.
		assertTrue(p.seekBar.getMax() > 0);
		assertNotEquals("", text(p, R.id.TotalTime_Local));

		// The ongoing notice (id 111) reopens Player with the same song ids as the list.
		Intent reopen = shadowOf(notice(111).contentIntent).getSavedIntent();
		assertEquals(Player.class.getName(), reopen.getComponent().getClassName());
		assertArrayEquals(list.ids, reopen.getIntArrayExtra("mIds"));

		shadowOf(p.seekBar).getOnSeekBarChangeListener().onProgressChanged(p.seekBar, 700, true);
		StandIns.runServices();
		assertEquals(700, LocalPlayService.mediaPlayer.getCurrentPosition());

		tap(p, R.id.Local_btn_pause);
		assertFalse(LocalPlayService.mediaPlayer.isPlaying());
		// Pausing cancels the ongoing notice.
		assertNull(notice(111));

		// List 102 shows the played songs; after one play it holds only that song.
		assertArrayEquals(new String[] {"Red River"}, songs(102).titles);
	}

	@Test
	public void nextPreviousRepeatShuffleAndServiceUpdate() throws Exception {
		Player p = play(0);
		tap(p, R.id.Local_btn_next);
		// Next moves from row 0 to row 1.
		assertEquals(1, p.position);
		tap(p, R.id.Local_btn_prev);
		tap(p, R.id.Local_btn_prev);
		// From 1, two presses of previous go to 0 and then wrap to 2, the last of three songs.
		assertEquals(2, p.position);

		tap(p, R.id.btn_repeat);
		// Repeat mode 1 keeps the current song when next is pressed: position 2 stays 2.
		assertEquals(1, Player.repeatMode);
		tap(p, R.id.Local_btn_next);
		assertEquals(2, p.position);
		tap(p, R.id.btn_repeat);
		assertEquals(2, Player.repeatMode);

		tap(p, R.id.btn_shuffle);
		assertTrue(Player.shuffleEnabled);
		tap(p, R.id.Local_btn_next);
		// With shuffle on, next must pick a song other than the current one.
		assertNotEquals(2, p.position);
		tap(p, R.id.btn_shuffle);
		assertFalse(Player.shuffleEnabled);

		// Op 5 makes the service move on and broadcast the new position to the player.
		int before = p.position;
		op(p, 5);
		// The position wraps modulo the three songs, so row 2 advances to 0.
		assertEquals((before + 1) % 3, p.position);
		op(p, 6);
		// Op 6 pauses the service's player.
		assertFalse(LocalPlayService.mediaPlayer.isPlaying());
	}

	@Test
	public void aRingingCallPausesAndTheServicePlaysAgainAfterAStop() throws Exception {
		Player p = play(0);
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// Both the shadow's call state and the phone-state broadcast are set, so the listener sees
		// a ringing call.
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING);
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
		idle();
		assertFalse(LocalPlayService.mediaPlayer.isPlaying());
		// Setting the call state back to idle keeps the later play from being paused.
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);

		// NetPlayer's ss mode stops the local player's service; a later song starts it anew. A
		// device's released player refuses reset(); this one is told to emulate a device.
		shadowOf(LocalPlayService.mediaPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		p.stopService(new Intent("tallavik.banclk.bestcool.MUSIC_SERVICE"));
		StandIns.runServices();
		play(1);
		// After the stop, the next song must start on a new working player.
		assertTrue(LocalPlayService.mediaPlayer.isPlaying());
	}

	@Test
	public void shuffleRoundsPlayEachTrackOnceInANewScreenAndInANewList() throws Exception {
		Player.shuffleEnabled = true; // left on by an earlier player screen
		Player p = play(1);
		// Starting at row 1, the start plus two nexts must cover all three songs.
		Set<Integer> heard = new HashSet<Integer>(Arrays.asList(p.position));
		tap(p, R.id.Local_btn_next);
		heard.add(p.position);
		// Only the track left is used; a zero-filled history made the next pick loop for ever.
		assertArrayEquals(new int[] {1, -1, -1}, Player.shuffleHistory);
		tap(p, R.id.Local_btn_next);
		heard.add(p.position);
		assertEquals(3, heard.size());

		// A longer list reaches the same (singleTop) screen as a new intent.
		StandIns.putSong("Lone Tune", "Eva", "Nowhere");
		list = songs(100);
		longPress(list, 0);
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.menu_play).performClick();
		// Calls onNewIntent directly, as a singleTop launch would deliver it.
		p.onNewIntent(next(list));
		heard.clear();
		heard.add(p.position);
		for (int i = 0; i < 3; i++) {
			tap(p, R.id.Local_btn_next);
			heard.add(p.position);
		}
		assertEquals(4, heard.size());
	}

	@Test
	public void lyricAndCoverAreFetchedCachedAndCoverMenuSetsWallpaperAndOpensTheArtist() throws Exception {
		Player p = play(2);
		// Lyric and cover are fetched in the background; the wait holds until both show.
		waitFor(() -> !text(p, R.id.Local_lrc).isEmpty() && p.currentBitmap != null);
		// The fetched lyric and cover are then written to the cache files named from title and
		// from artist_album.
		waitFor(() -> new File(Player.lyricDir, "Blue Harbor_lrc.txt").length() > 0
				&& new File(Player.albumArtDir, "Anna Lee_Sea Lights.jpg").exists());

		p.findViewById(R.id.Local_share).performClick();
		Intent chooser = next(p);
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		// The shared stream must be a content URI under the external audio table.
		assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM).toString()
				.startsWith(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.toString()));

		p.findViewById(R.id.Local_AlbumArt).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// Menu item 0 sets the very bitmap on screen as the wallpaper, the same object.
		assertSame(p.currentBitmap, standin.ShadowContextImplStandIn.wallpaper);
		p.findViewById(R.id.Local_AlbumArt).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// Menu item 1 opens the artist screen.
		Intent artist = next(p);
		assertEquals("ArtistInfos", screen(artist));
		assertEquals("Anna Lee", artist.getStringExtra("artist"));
	}

	/** How many descriptors this process holds open on f (Linux /proc). */
	private static int openFds(File f) throws Exception {
		int n = 0;
		// Each entry in /proc/self/fd is a link to what the descriptor holds open; entries that
		// cannot be read are skipped.
		for (File fd : new File("/proc/self/fd").listFiles()) {
			try {
				n += java.nio.file.Files.readSymbolicLink(fd.toPath()).equals(f.getCanonicalFile().toPath()) ? 1 : 0;
			} catch (java.io.IOException e) {
			}
		}
		return n;
	}

	@Test
	public void cachedLyricAndCoverAreShownWithoutFetching() throws Exception {
		String root = AppConfig.getStorageRoot();
		new File(root + AppConfig.lyricDirPath).mkdirs();
		new File(root + AppConfig.albumArtDirPath).mkdirs();
		// Names follow the caches' rules for row 0: title "Red River" and artist_album "Bo
		// Chen_River Songs".
		FileOutputStream lrc = new FileOutputStream(root + AppConfig.lyricDirPath + "/Red River_lrc.txt");
		lrc.write("cached words".getBytes());
		lrc.close();
		FileCache.saveBitmap(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888),
				new File(root + AppConfig.albumArtDirPath + "/Bo Chen_River Songs.jpg"));
		Player p = play(0);
		assertEquals("cached words", text(p, R.id.Local_lrc));
		// Zero descriptors show that reading the cached lyric closed the file.
		assertEquals(0, openFds(new File(root + AppConfig.lyricDirPath + "/Red River_lrc.txt")));
		assertNotNull(((BitmapDrawable) p.albumArtView.getDrawable()).getBitmap());
	}

	@Test
	public void wallpaperIsTheCoverOnScreenOrNone() throws Exception {
		String root = AppConfig.getStorageRoot();
		new File(root + AppConfig.albumArtDirPath).mkdirs();
		FileCache.saveBitmap(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888),
				new File(root + AppConfig.albumArtDirPath + "/Bo Chen_River Songs.jpg"));
		StandIns.putSong("Lone Tune", "Eva", "Nowhere");
		// The wallpaper is cleared first, so a null after item 0 can only mean nothing was set.
		standin.ShadowContextImplStandIn.wallpaper = null;
		Player p = play(3);
		waitFor(() -> p.currentBitmap != null);
		// Item 0 on a song without a cover must not reuse the previous song's bitmap.
		tap(p, R.id.Local_btn_next); // "Lone Tune": no cover
		p.findViewById(R.id.Local_AlbumArt).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertNull(standin.ShadowContextImplStandIn.wallpaper);
		tap(p, R.id.Local_btn_next); // "Red River": cover from the cache
		p.findViewById(R.id.Local_AlbumArt).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// The wallpaper must be the bitmap that is now drawn, not an older one.
		assertSame(((BitmapDrawable) p.albumArtView.getDrawable()).getBitmap(), standin.ShadowContextImplStandIn.wallpaper);
	}

	@Test
	public void cachePathsComeFromSettingsOrStayUnderTheStorageRoot() throws Exception {
		String root = AppConfig.getStorageRoot();
		// The first player is finished, and a second one then shows the default directories under
		// the storage root.
		play(0).finish();
		play(0);
		assertEquals(root + "/newMusicDownload/lyric", Player.lyricDir);
		assertEquals(root + "/newMusicDownload/albumArt", Player.albumArtDir);

		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString("lryic path", "/mylrc").putBoolean("auto lryic", false).commit();
		Player p = play(0);
		assertEquals(root + "/mylrc", Player.lyricDir);
		assertFalse(p.autoLyric);
		assertTrue(new File(root + "/mylrc").isDirectory());
	}

	@Test
	public void startTrimsAFullCoverCache() throws Exception {
		File dir = new File(AppConfig.getStorageRoot() + AppConfig.albumArtDirPath);
		dir.mkdirs();
		for (int i = 0; i < 4; i++) {
			File old = new File(dir, "old" + i + ".jpg");
			FileOutputStream out = new FileOutputStream(old);
			out.write(new byte[200 * 1024]);
			out.close();
			// Each file gets a distinct time, 1 to 4 seconds after the epoch, so any trim by age
			// has a fixed order.
			old.setLastModified(1000L * (i + 1));
		}
		play(0);
		// 800 KB of covers is over 500 KB: 4 * 0.4 + 1 = 2 files go.
		int left = 0;
		for (int i = 0; i < 4; i++) {
			left += new File(dir, "old" + i + ".jpg").exists() ? 1 : 0;
		}
		assertEquals(2, left);
	}
}
