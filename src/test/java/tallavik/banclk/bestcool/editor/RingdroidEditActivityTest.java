package tallavik.banclk.bestcool.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandIns;
import tallavik.banclk.bestcool.Home;
import tallavik.banclk.bestcool.R;

@RunWith(RobolectricTestRunner.class)
public class RingdroidEditActivityTest {
	File song;

	@Before
	public void setUp() {
		StandIns.install(RuntimeEnvironment.getApplication());
		song = StandIns.putSong("Cut Me", "Edith", "Tones");
	}

	/**
	 * Polls up to 500 times, sleeping 10 ms and idling each time, which is about five seconds plus
	 * the work done. It then asserts one last call, so a timeout fails with "timed out".
	 */
	static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 500 && !done.call(); i++) {
			Thread.sleep(10);
			idle();
		}
		assertTrue("timed out", done.call());
	}

	static void idle() {
		// The main looper runs queued tasks only when idled here, so player callbacks and posts
		// from background work wait until this call.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void seek(RingdroidEditActivity a, int ms) {
		// Idling after seekTo runs the player's seek and completion callbacks, such as reaching
		// the end, before the test reads the state.
		a.player.seekTo(ms);
		idle();
	}

	static RingdroidEditActivity open(File file) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RingdroidEditActivity.class)
				.putExtra(RingdroidEditActivity.EXTRA_PATH, file.getAbsolutePath());
		final RingdroidEditActivity a = Robolectric.buildActivity(RingdroidEditActivity.class, intent)
				.setup().get();
		// progressValue reaching 100 marks the file as loaded. This holds even for a file with no
		// frames, which then shows its error dialog.
		waitFor(() -> a.progressValue == 100);
		return a;
	}

	@Test
	public void homeRingOpensTheSongListAndATapOpensTheEditorOnThatFile() {
		Home home = Robolectric.setupActivity(Home.class);
		home.findViewById(R.id.home_ring).performClick();
		assertEquals(RingdroidSelectActivity.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		RingdroidSelectActivity select = Robolectric.setupActivity(RingdroidSelectActivity.class);
		ListView list = select.getListView();
		int row = -1;
		for (int i = 0; i < list.getCount(); i++) {
			Cursor c = (Cursor) list.getItemAtPosition(i);
			if (song.getAbsolutePath().equals(c.getString(c.getColumnIndexOrThrow("_data")))) row = i;
		}
		assertTrue(row >= 0);
		TextView rowView = (TextView) list.getAdapter().getView(row, null, list)
				.findViewById(android.R.id.text1);
		assertEquals("Cut Me", rowView.getText().toString());
		shadowOf(list).performItemClick(row);
		Intent next = shadowOf(select).getNextStartedActivity();
		assertEquals(RingdroidEditActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(song.getAbsolutePath(), next.getStringExtra(RingdroidEditActivity.EXTRA_PATH));
	}

	@Test
	public void openingShowsMarkersOverTheWholeFileAndTheirTimes() throws Exception {
		RingdroidEditActivity a = open(song);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		int frames = new SoundFile(song).getNumFrames();
		assertTrue(frames > 0);
		assertEquals(frames, a.frames);
		assertEquals(frames, a.waveform.getFrames());
		assertEquals(0, a.startMarkerPos);
		assertEquals(frames, a.endMarkerPos);
		assertEquals("0.00", a.startText.getText().toString());
		// The end time in seconds is frames × samplesPerFrame ÷ sampleRate; for example, 200
		// frames of 1152 samples at 44100 Hz give about 5.22 s. The delta of 0.006 allows for the
		// text being rounded to two decimals.
		double seconds = frames * (double) a.soundFile.getSamplesPerFrame() / a.soundFile.getSampleRate();
		assertEquals(seconds, Double.parseDouble(a.endText.getText().toString()), 0.006);
		// maxPos is the player's duration in milliseconds, and minPos is 0.
		assertEquals(a.player.getDuration(), a.maxPos);
		assertEquals(0, a.minPos);
	}

	@Test
	public void openingAFileWithoutFramesShowsTheError() throws Exception {
		File bad = new File(song.getParentFile(), "noise.mp3");
		FileOutputStream out = new FileOutputStream(bad);
		// 3000 zero bytes are a file in which the loader finds no MP3 frame, so it shows the error
		// dialog and creates no player.
		out.write(new byte[3000]);
		out.close();
		RingdroidEditActivity a = open(bad);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().contains("No MP3 frame"));
		assertEquals(0, a.frames);
		assertNull(a.player);
	}

	@Test
	public void playPausesAndSeeksWithinTheLimits() throws Exception {
		RingdroidEditActivity a = open(song);
		a.playButton.performClick();
		assertTrue(a.playing);
		assertTrue(a.player.isPlaying());

		seek(a, 3000);
		// Rewind from 3000 ms stops at 0, not below it, and fast forward from 0 lands on 5000.
		a.rewindButton.performClick();
		idle();
		assertEquals(0, a.player.getCurrentPosition());
		a.fastForwardButton.performClick();
		idle();
		assertEquals(5000, a.player.getCurrentPosition());
		seek(a, a.maxPos - 2000);
		// From 2000 ms before the end, fast forward stops at maxPos, and reaching the end stops
		// the preview.
		a.fastForwardButton.performClick();
		idle();
		assertEquals(a.maxPos, a.player.getCurrentPosition());
		// The end of the file stops the preview; play starts it again.
		assertFalse(a.playing);
		a.playButton.performClick();
		assertTrue(a.player.isPlaying());
		seek(a, 1000);
		// A Play tap while playing pauses the preview.
		a.playButton.performClick();
		assertFalse(a.playing);
		assertFalse(a.player.isPlaying());
		// Stopped, the seek buttons do not seek.
		a.fastForwardButton.performClick();
		a.rewindButton.performClick();
		idle();
		assertEquals(1000, a.player.getCurrentPosition());
	}

	@Test
	public void marksStartAndEndAtThePlayPosition() throws Exception {
		RingdroidEditActivity a = open(song);
		// While not playing, Mark Start leaves the marker at 0.
		a.findViewById(R.id.mark_start).performClick();
		assertEquals(0, a.startMarkerPos);

		a.playButton.performClick();
		seek(a, 2000);
		a.findViewById(R.id.mark_start).performClick();
		// The marker is the play position in ms converted by the waveform. Mark Start keeps the
		// preview playing, while Mark End below stops it.
		assertEquals(a.waveform.millisecsToPosition(2000), a.startMarkerPos);
		assertTrue(a.playing);
		seek(a, 4000);
		a.findViewById(R.id.mark_end).performClick();
		assertEquals(a.waveform.millisecsToPosition(4000), a.endMarkerPos);
		assertFalse(a.playing);
		assertEquals(2.0, Double.parseDouble(a.startText.getText().toString()), 0.03);
		assertEquals(4.0, Double.parseDouble(a.endText.getText().toString()), 0.03);
	}

	@Test
	public void typingMovesOnlyTheFocusedFieldsMarkerAndMarkEndAndResetRewriteIt() throws Exception {
		RingdroidEditActivity a = open(song);
		a.startText.requestFocus();
		a.startText.setText("1.5");
		assertEquals(a.waveform.secondsToPosition(1.5), a.startMarkerPos);
		a.endText.requestFocus();
		a.endText.setText("3");
		int end = a.waveform.secondsToPosition(3);
		assertEquals(end, a.endMarkerPos);
		int start = a.startMarkerPos;
		// Start no longer has focus, so typing into it does not move its marker, and the
		// unparsable "abc" in the focused End field leaves its marker too.
		a.startText.setText("0.5");
		a.endText.setText("abc");
		assertEquals(start, a.startMarkerPos);
		assertEquals(end, a.endMarkerPos);
		a.endText.setText("99999");
		// 99999 seconds lies past the end, so the End marker is clamped to the frame count.
		assertEquals(a.frames, a.endMarkerPos);
		// End keeps the focus: the buttons write both fields and their markers stay
		a.endText.setText("4");
		assertEquals("4", a.endText.getText().toString());
		a.playButton.performClick();
		seek(a, 3500);
		a.findViewById(R.id.mark_end).performClick();
		assertEquals(a.waveform.millisecsToPosition(3500), a.endMarkerPos);
		assertEquals(a.formatTime(a.startMarkerPos), a.startText.getText().toString());
		assertEquals(a.formatTime(a.endMarkerPos), a.endText.getText().toString());

		// Reset puts the markers back over the whole file and sets lastFrames to the frame count.
		a.findViewById(R.id.reset).performClick();
		assertEquals(0, a.startMarkerPos);
		assertEquals(a.frames, a.endMarkerPos);
		assertEquals(a.frames, a.lastFrames);
		assertEquals("0.00", a.startText.getText().toString());
		assertEquals(a.formatTime(a.frames), a.endText.getText().toString());
	}

	@Test
	public void saveWritesTheFramesBetweenTheMarkersAndRegistersTheKind() throws Exception {
		RingdroidEditActivity a = open(song);
		// With markers at 10 and 30 the cut is 30 − 10 = 20 frames, which is what the written file
		// must hold.
		a.startMarkerPos = 10;
		a.endMarkerPos = 30;
		a.findViewById(R.id.save).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText("My Tone");
		shadowOf(dialog).clickOnItem(RingdroidEditActivity.KIND_NOTIFICATION);
		// The toast is the sign that the background save has finished.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

		File out = new File(Environment.getExternalStorageDirectory(),
				"media/audio/notifications/My Tone.mp3");
		assertEquals(20, new SoundFile(out).getNumFrames());
		Cursor c = a.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
				"_data=?", new String[] { out.getAbsolutePath() }, null);
		assertTrue(c.moveToFirst());
		assertEquals("My Tone", c.getString(c.getColumnIndexOrThrow("title")));
		assertEquals("audio/mpeg", c.getString(c.getColumnIndexOrThrow("mime_type")));
		assertEquals(out.length(), c.getLong(c.getColumnIndexOrThrow("_size")));
		// Only the flag for the chosen kind is set; the ringtone, alarm and music flags are 0.
		assertEquals(1, c.getInt(c.getColumnIndexOrThrow("is_notification")));
		assertEquals(0, c.getInt(c.getColumnIndexOrThrow("is_ringtone")));
		assertEquals(0, c.getInt(c.getColumnIndexOrThrow("is_alarm")));
		assertEquals(0, c.getInt(c.getColumnIndexOrThrow("is_music")));
		c.close();
	}

	static String saveError(final RingdroidEditActivity a) throws Exception {
		// The dialog shown before is remembered, so the wait below can tell the new error dialog
		// from it and from the progress dialog.
		final AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		a.saveRingtone("Broken", RingdroidEditActivity.KIND_ALARM);
		assertNotNull(a.progressDialog);
		// The error dialog must appear after the progress dialog has been dismissed and with no
		// toast, so a failed save reports only through the dialog.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before
				&& ShadowAlertDialog.getLatestAlertDialog() != a.progressDialog);
		assertFalse(a.progressDialog.isShowing());
		assertNull(ShadowToast.getTextOfLatestToast());
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void anEmptyCutShowsTheWriteErrorWithItsDetails() throws Exception {
		RingdroidEditActivity a = open(song);
		a.startMarkerPos = 5;
		// Equal markers give a cut of zero frames; writing it fails with "Empty file", and no
		// alarm file is left behind.
		a.endMarkerPos = 5;
		String message = saveError(a);
		assertTrue(message, message.startsWith(a.getString(R.string.write_error) + "\n"));
		assertTrue(message, message.contains("IOException: Empty file"));
		assertFalse(new File(Environment.getExternalStorageDirectory(), "media/audio/alarms/Broken.mp3").exists());
	}

	@Test
	public void aFullDiskShowsTheNoSpaceErrorAlone() throws Exception {
		RingdroidEditActivity a = open(song);
		// Overriding writeFile makes the save fail as if the disk were full, and that message must
		// be the no-space string alone, without details.
		a.soundFile = new SoundFile(song) {
			@Override
			void writeFile(File out, int startFrame, int numFrames) throws IOException {
				throw new IOException("No space left on device");
			}
		};
		assertEquals(a.getString(R.string.no_space_error), saveError(a));
	}
}
