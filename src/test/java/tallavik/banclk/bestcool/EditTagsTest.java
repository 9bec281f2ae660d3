/*
 * Drives the tag editor screen end to end under Robolectric. Before each test one song is added,
 * its media row id is looked up, and open() starts the editor with that song's title, artist,
 * album, path, position and row URI as extras. Saving is checked three ways: the file's tag read
 * back with jaudiotagger, the media row's title and artist, and the cached cover and lyric files
 * renamed after the new tags. A failed write, a cancel, the cache folder paths and the genre read
 * from the file are also covered. A save finishes off the main thread, so those tests poll
 * isFinishing while idling the main looper.
 */
package tallavik.banclk.bestcool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import standin.StandIns;
import tallavik.banclk.bestcool.bean.AppConfig;

@RunWith(RobolectricTestRunner.class)
public class EditTagsTest {
	/**
	 * Song file added in setUp; the tests rewrite it, edit it or read its tag back.
	 */
	File song;
	/**
	 * Media row id of the song, used to build the content URI passed as the uri extra and to query
	 * the row after a save.
	 */
	long id;

	@Before
	public void setUp() {
		StandIns.install(RuntimeEnvironment.getApplication());
		song = StandIns.putSong("Blue Harbor", "Anna Lee", "Sea Lights");
		// Matches _data against the song's absolute path to find the media row that
		// StandIns.putSong created for it.
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[] {"_id"}, "_data like ?",
				new String[] {song.getAbsolutePath()}, null);
		c.moveToFirst();
		id = c.getLong(0);
		c.close();
	}

	/**
	 * Starts the editor as a song list would: one-element arrays of titles, artists, albums and
	 * paths, position 0 selecting that element, and the row URI as a string. setup runs create,
	 * start and resume, so the labels are filled before it returns.
	 */
	private ActivityController<EditTags> open() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), EditTags.class);
		i.putExtra("mTitles", new String[] {"Blue Harbor"});
		i.putExtra("mArtists", new String[] {"Anna Lee"});
		i.putExtra("mAlbums", new String[] {"Sea Lights"});
		i.putExtra("mFpath", new String[] {song.getAbsolutePath()});
		i.putExtra("position", 0);
		i.putExtra("uri", ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id).toString());
		return Robolectric.buildActivity(EditTags.class, i).setup();
	}

	@Test
	public void saveWritesTagMediaRowAndRenamesCachedFiles() throws Exception {
		// Creates both cache folders and one file in each, named from the current tags
		// (artist_album.jpg and title_lrc.txt), so the save has files to rename.
		new File(AppConfig.getStorageRoot() + AppConfig.albumArtDirPath).mkdirs();
		new File(AppConfig.getStorageRoot() + AppConfig.lyricDirPath).mkdirs();
		File art = new File(AppConfig.getStorageRoot() + AppConfig.albumArtDirPath, "Anna Lee_Sea Lights.jpg");
		File lyric = new File(AppConfig.getStorageRoot() + AppConfig.lyricDirPath, "Blue Harbor_lrc.txt");
		art.createNewFile();
		lyric.createNewFile();

		EditTags tags = open().get();
		// Before any edit, the old-value labels show the path and artist that were passed in.
		assertEquals(song.getAbsolutePath(), ((TextView) tags.findViewById(R.id.id3_old_filepath)).getText().toString());
		assertEquals("Anna Lee", ((TextView) tags.findViewById(R.id.id3_old_artist)).getText().toString());
		((EditText) tags.findViewById(R.id.et_title)).setText("Harbor Two");
		((EditText) tags.findViewById(R.id.et_artist)).setText("Ann");
		((EditText) tags.findViewById(R.id.et_genre)).setText("Folk");
		// Up to 200 rounds of sleeping 20 ms and idling the main looper, about 4 s, give the
		// background save time to post its result and finish the screen.
		tags.findViewById(R.id.btn_save).performClick();
		for (int n = 0; n < 200 && !tags.isFinishing(); n++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(tags.isFinishing());

		// Album was not edited and keeps Sea Lights, while genre is newly set to Folk.
		Tag tag = AudioFileIO.read(song).getTag();
		assertEquals("Harbor Two", tag.getFirst(FieldKey.TITLE));
		assertEquals("Ann", tag.getFirst(FieldKey.ARTIST));
		assertEquals("Sea Lights", tag.getFirst(FieldKey.ALBUM));
		assertEquals("Folk", tag.getFirst(FieldKey.GENRE));
		// After a successful write the old-title label shows the saved title.
		assertEquals("Harbor Two", ((TextView) tags.findViewById(R.id.id3_old_title)).getText().toString());

		Cursor c = tags.getContentResolver().query(
				ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id),
				new String[] {"title", "artist"}, null, null, null);
		assertTrue(c.moveToFirst());
		assertEquals("Harbor Two", c.getString(0));
		assertEquals("Ann", c.getString(1));
		c.close();

		// The artist changed, so Anna Lee_Sea Lights.jpg becomes Ann_Sea Lights.jpg; the title
		// changed, so Blue Harbor_lrc.txt becomes Harbor Two_lrc.txt.
		assertFalse(art.exists());
		assertTrue(new File(art.getParentFile(), "Ann_Sea Lights.jpg").exists());
		assertFalse(lyric.exists());
		assertTrue(new File(lyric.getParentFile(), "Harbor Two_lrc.txt").exists());
	}

	@Test
	public void failedWriteLeavesMediaRowAndFields() throws Exception {
		// Overwrites the song with 4096 zero bytes so it no longer reads as audio and the tag
		// write fails.
		java.io.FileOutputStream junk = new java.io.FileOutputStream(song);
		junk.write(new byte[4096]);
		junk.close();
		EditTags tags = open().get();
		((EditText) tags.findViewById(R.id.et_title)).setText("Harbor Two");
		tags.findViewById(R.id.btn_save).performClick();
		for (int n = 0; n < 200 && !tags.isFinishing(); n++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The screen still closes on failure, but the old-title label and the media row both keep
		// Blue Harbor.
		assertTrue(tags.isFinishing());
		assertEquals("Blue Harbor", ((TextView) tags.findViewById(R.id.id3_old_title)).getText().toString());
		Cursor c = tags.getContentResolver().query(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id),
				new String[] {"title"}, null, null, null);
		assertTrue(c.moveToFirst());
		assertEquals("Blue Harbor", c.getString(0));
		c.close();
	}

	@Test
	public void cancelClosesWithoutWriting() throws Exception {
		EditTags tags = open().get();
		((EditText) tags.findViewById(R.id.et_title)).setText("Changed");
		// Cancel finishes at once with no background work to wait for, and the file's title stays
		// Blue Harbor.
		tags.findViewById(R.id.btn_cancel).performClick();
		assertTrue(tags.isFinishing());
		assertEquals("Blue Harbor", AudioFileIO.read(song).getTag().getFirst(FieldKey.TITLE));
	}

	@Test
	public void cachePathsAreRootPlusStoredOrDefaultFolder() {
		// Opening the editor sets the static lyricPath and albumArtPath to the storage root plus
		// the default folders.
		open();
		String root = AppConfig.getStorageRoot();
		assertEquals(root + AppConfig.lyricDirPath, EditTags.lyricPath);
		assertEquals(root + AppConfig.albumArtDirPath, EditTags.albumArtPath);
		// A second start does not prefix the root again, and a stored folder replaces the default.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("lryic path", "/mylyrics").commit();
		// Only the lyric key is stored, so the cover path stays root plus the default folder.
		open();
		assertEquals(root + "/mylyrics", EditTags.lyricPath);
		assertEquals(root + AppConfig.albumArtDirPath, EditTags.albumArtPath);
	}

	@Test
	public void genreIsReadFromTheFileTag() throws Exception {
		// Writes genre Jazz into the file's own tag before the editor opens; the label expects it
		// in lower case, jazz.
		org.jaudiotagger.audio.AudioFile f = AudioFileIO.read(song);
		f.getTag().setField(FieldKey.GENRE, "Jazz");
		f.commit();
		EditTags tags = open().get();
		assertEquals("jazz", ((TextView) tags.findViewById(R.id.id3_old_genre)).getText().toString());
	}
}
