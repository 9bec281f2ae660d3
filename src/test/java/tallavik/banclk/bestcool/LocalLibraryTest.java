/*
 * Exercises the local library screens with the three songs set up in LocalTestBase: the library
 * and favorites menus, the artist list and favorite artists, song lists chosen by a numeric code,
 * the long-press song menu, deleting with confirmation, and favorite check boxes. Lists are laid
 * out at a given height so their rows bind, and each started screen is checked by its short class
 * name and the code in LocalAct.KEY_ITEM. Favorites persist in the app database, so a screen
 * opened later sees ticks made in an earlier one.
 */
package tallavik.banclk.bestcool;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import standin.StandIns;
import tallavik.banclk.bestcool.bean.AppConfig;
import tallavik.banclk.bestcool.database.MusicDbHelper;

@RunWith(RobolectricTestRunner.class)
public class LocalLibraryTest extends LocalTestBase {

	/**
	 * Back shows an exit dialog; button3 closes that dialog and leaves the activity running.
	 */
	private void assertExitDialogOnBack(android.app.Activity a) {
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Dialog exit = ShadowDialog.getLatestDialog();
		assertTrue(exit.isShowing());
		exit.findViewById(R.id.button3).performClick();
		assertFalse(exit.isShowing());
		assertFalse(a.isFinishing());
	}

	@Test
	public void libraryAndFavoriteRowsOpenTheirScreensAndBackAsksToExit() {
		LocalDirectory dir = open(LocalDirectory.class, null);
		ListView rows = dir.findViewById(R.id.local_list);
		// Library rows 0 to 3 start LocalAct with code 100, ArtistDirectory, LocalAct with 102 and
		// LocalAct with 105; ArtistDirectory gets no code, so the extra reads as the default 0.
		String[] screens = {"LocalAct", "ArtistDirectory", "LocalAct", "LocalAct"};
		int[] codes = {100, 0, 102, 105};
		for (int i = 0; i < 4; i++) {
			rows.performItemClick(null, i, i);
			Intent started = next(dir);
			assertEquals(screens[i], screen(started));
			assertEquals(codes[i], started.getIntExtra(LocalAct.KEY_ITEM, 0));
		}
		assertExitDialogOnBack(dir);

		LocalFavorite fav = open(LocalFavorite.class, null);
		ListView favRows = fav.findViewById(R.id.all_favorite_list);
		// Favorites row 0 starts the song list with code 103, row 1 starts ArtistFavorite.
		favRows.performItemClick(null, 0, 0);
		Intent started = next(fav);
		assertEquals("LocalAct", screen(started));
		assertEquals(103, started.getIntExtra(LocalAct.KEY_ITEM, 0));
		favRows.performItemClick(null, 1, 1);
		assertEquals("ArtistFavorite", screen(next(fav)));
		assertExitDialogOnBack(fav);
	}

	@Test
	public void artistsShowCountsStoreFavoritesAndListTheirSongs() {
		ArtistDirectory dir = open(ArtistDirectory.class, null);
		// One entry per artist; Anna Lee has two songs, so her row's count label reads 2.
		assertArrayEquals(new String[] {"Anna Lee", "Bo Chen"}, dir.artistsArray);
		ListView lv = laidOut((ListView) dir.findViewById(R.id.local_list), 800);
		assertEquals("2", ((android.widget.TextView) lv.getChildAt(0).findViewById(R.id.artist_counts)).getText().toString());
		// Ticks Bo Chen as a favorite, which ArtistFavorite later lists alone.
		lv.getChildAt(1).findViewById(R.id.artist_Favorite).performClick();

		// Tapping an artist starts LocalAct with code 1011 and the artist name in mArtists.
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		Intent started = next(dir);
		assertEquals(1011, started.getIntExtra(LocalAct.KEY_ITEM, 0));
		assertEquals("Anna Lee", started.getStringExtra("mArtists"));

		ArtistFavorite fav = open(ArtistFavorite.class, null);
		assertArrayEquals(new String[] {"Bo Chen"}, fav.artistNames);
		((ListView) fav.findViewById(R.id.local_list)).performItemClick(null, 0, 0);
		LocalAct list = open(LocalAct.class, next(fav));
		assertArrayEquals(new String[] {"Red River"}, list.titles);
	}

	@Test
	public void untaggedArtistRowListsItsSong() {
		// A song without an artist tag; its row comes first in the directory, and tapping it must
		// still list that song.
		StandIns.putSong("Lone Tune", null, "No Album");
		ArtistDirectory dir = open(ArtistDirectory.class, null);
		ListView lv = laidOut((ListView) dir.findViewById(R.id.local_list), 800);
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		assertArrayEquals(new String[] {"Lone Tune"}, open(LocalAct.class, next(dir)).titles);
	}

	@Test
	public void favoriteArtistTicksOnlyItsOwnRow() {
		// Adds two artist names where one begins with the other; ticking row 3 must leave row 2
		// unticked when the list is built again.
		StandIns.putSong("Eva Song", "Eva", "Eva Album");
		StandIns.putSong("Stone Song", "Eva Stone", "Stone Album");
		ListView lv = laidOut((ListView) open(ArtistDirectory.class, null).findViewById(R.id.local_list), 800);
		lv.getChildAt(3).findViewById(R.id.artist_Favorite).performClick();
		lv = laidOut((ListView) open(ArtistDirectory.class, null).findViewById(R.id.local_list), 800);
		assertFalse(((CheckBox) lv.getChildAt(2).findViewById(R.id.artist_Favorite)).isChecked());
		assertTrue(((CheckBox) lv.getChildAt(3).findViewById(R.id.artist_Favorite)).isChecked());
		// unticked, the row stays unticked when it is drawn again
		lv.getChildAt(3).findViewById(R.id.artist_Favorite).performClick();
		((android.widget.BaseAdapter) lv.getAdapter()).notifyDataSetChanged();
		assertFalse(((CheckBox) laidOut(lv, 800).getChildAt(3).findViewById(R.id.artist_Favorite)).isChecked());
	}

	@Test
	public void songListsForEachCodeWithStoredFavoritesAndKeptScroll() throws Exception {
		LocalAct all = songs(100);
		assertEquals("Local Songs", all.pageBarTitle.getText().toString());
		assertArrayEquals(new String[] {"Red River", "Night Train", "Blue Harbor"}, all.titles);
		// Ticking row 1, Night Train, makes it the only song in the favorites list, code 103.
		CheckBox box = laidOut(all.listView, 1600).getChildAt(1).findViewById(R.id.songs_Favorite);
		box.performClick();
		assertTrue(box.isChecked());
		assertArrayEquals(new String[] {"Night Train"}, songs(103).titles);

		// "My Downloads" are the songs under the download folder.
		File dl = new File(AppConfig.getMusicDirPath(), "Golden Road.mp3");
		dl.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(dl);
		out.write(StandIns.mp3("Golden Road", "Carl Wood", "Open Roads", 20));
		out.close();
		StandIns.install(app); // the media scanner finds it
		LocalAct downloads = songs(105);
		assertEquals("My Downloads", downloads.pageBarTitle.getText().toString());
		assertArrayEquals(new String[] {"Golden Road"}, downloads.titles);

		// Code 1011 together with an artist name lists only that artist's songs.
		Intent artist = LocalAct.createIntent(app, 1011).putExtra("mArtists", "Anna Lee");
		assertArrayEquals(new String[] {"Blue Harbor", "Night Train"}, open(LocalAct.class, artist).titles);

		// The first visible row is kept when the list is reloaded.
		ListView lv = laidOut(all.listView, 60);
		lv.setSelection(2);
		laidOut(lv, 60);
		// Reporting scroll state 0, idle, lets the list record its first visible row before the
		// reload.
		shadowOf(lv).getOnScrollListener().onScrollStateChanged(lv, 0);
		longPress(all, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.menu_reload).performClick();
		// After Reload from the song menu, row 2 is still the first visible row.
		assertEquals(2, laidOut(all.listView, 60).getFirstVisiblePosition());
	}

	@Test
	public void songMenuPlaysEditsSetsAsRemovesFavorsReloadsAndCloses() {
		LocalAct act = songs(100);
		longPress(act, 0);
		Dialog menu = ShadowDialog.getLatestDialog();
		// Play starts Player with every title and the pressed position, and the menu closes.
		menu.findViewById(R.id.menu_play).performClick();
		Intent play = next(act);
		assertEquals("Player", screen(play));
		assertArrayEquals(act.titles, play.getStringArrayExtra("mTitles"));
		assertEquals(0, play.getIntExtra("position", -1));
		assertFalse(menu.isShowing());

		longPress(act, 2);
		// Row 2 is Blue Harbor; Edit starts EditTags with that song's File in the filename extra.
		ShadowDialog.getLatestDialog().findViewById(R.id.menu_edit).performClick();
		Intent edit = next(act);
		assertEquals("EditTags", screen(edit));
		assertEquals(blue, edit.getSerializableExtra("filename"));

		longPress(act, 1);
		ShadowDialog.getLatestDialog().findViewById(R.id.menu_setas).performClick();
		// Set-as item 2 makes the song the default alarm sound, checked against its media content
		// URI built from the row id.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertEquals(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, act.ids[1]),
				RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM));

		longPress(act, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.menu_favorite).performClick();
		// Favorite from the menu adds one row to the favorites table, read through a helper on the
		// database named after the package plus .db, version 1.
		Cursor favs = new MusicDbHelper(app, app.getPackageName() + ".db", null, 1).queryFavorites();
		assertEquals(1, favs.getCount());

		longPress(act, 0);
		// Remove drops the song from the list and adapter only; the red file stays on disk.
		ShadowDialog.getLatestDialog().findViewById(R.id.menu_remove).performClick();
		assertArrayEquals(new String[] {"Night Train", "Blue Harbor"}, act.titles);
		assertEquals(2, act.listView.getAdapter().getCount());
		assertTrue(red.exists());

		longPress(act, 0);
		// Reload queries again, so the removed song is back and there are three titles.
		ShadowDialog.getLatestDialog().findViewById(R.id.menu_reload).performClick();
		assertEquals(3, act.titles.length);

		longPress(act, 0);
		menu = ShadowDialog.getLatestDialog();
		menu.findViewById(R.id.menu_close).performClick();
		assertFalse(menu.isShowing());
	}

	@Test
	public void deleteRemovesFileAndMediaRowOnlyAfterYes() {
		LocalAct act = songs(100);
		longPress(act, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.menu_delete).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// Answering No on the confirmation leaves the file and all three titles.
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertTrue(red.exists());
		assertEquals(3, act.titles.length);

		longPress(act, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.menu_delete).performClick();
		// Yes deletes the file; idling lets the update post back, and a fresh code 100 list has
		// two songs, so the media row is gone too.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(red.exists());
		assertArrayEquals(new String[] {"Night Train", "Blue Harbor"}, act.titles);
		assertEquals(2, songs(100).titles.length);
	}

	@Test
	public void emptyListsAndUnfavoringLeaveNoRows() {
		// Nothing played yet: an empty list, not a failing query.
		LocalAct played = songs(102);
		assertEquals("All Played", played.pageBarTitle.getText().toString());
		assertEquals(0, played.listView.getAdapter().getCount());
		// Code 104 sets the title only.
		LocalAct titleOnly = songs(104);
		assertEquals("Favorite Artists", titleOnly.pageBarTitle.getText().toString());
		// For code 104 no adapter is set at all.
		assertEquals(null, titleOnly.listView.getAdapter());

		LocalAct all = songs(100);
		CheckBox box = laidOut(all.listView, 1600).getChildAt(0).findViewById(R.id.songs_Favorite);
		// Ticking then unticking row 0 leaves no favorites, so the code 103 list is empty.
		box.performClick();
		box.performClick();
		assertFalse(box.isChecked());
		assertEquals(0, songs(103).titles.length);
	}

	@Test
	public void untickedFavoriteStaysUntickedWhenRebound() {
		// Ticks row 0 in one LocalAct; a new LocalAct must show that tick, read from storage.
		laidOut(songs(100).listView, 1600).getChildAt(0).findViewById(R.id.songs_Favorite).performClick();
		LocalAct all = songs(100);
		CheckBox box = laidOut(all.listView, 1600).getChildAt(0).findViewById(R.id.songs_Favorite);
		assertTrue(box.isChecked());
		box.performClick();
		// Rebinding after unticking must not bring the old tick back.
		all.adapter.notifyDataSetChanged();
		box = laidOut(all.listView, 1600).getChildAt(0).findViewById(R.id.songs_Favorite);
		assertFalse(box.isChecked());
	}
}
