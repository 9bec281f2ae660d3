/*
 * Tests for the recommendation flow and settings. Opening a song list starts an online search; its
 * outcome sets a notification mode and schedules an alarm that starts NotificationService, which
 * posts a notice whose tap opens the screen for that mode. Other tests set modes 1 to 4 directly
 * through AppValues, empty the media library, rerun a failed search against the once-a-day rule,
 * start the hot notification service, and check that Setting shows stored preferences that Player
 * then reads.
 */
package tallavik.banclk.bestcool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;

import standin.StandIns;
import tallavik.banclk.bestcool.service.NotificationService;

@RunWith(RobolectricTestRunner.class)
public class RecommendAndSettingTest extends LocalTestBase {

	/** The alarms the task set through the song list's own AlarmManager. */
	private static ShadowAlarmManager alarms(LocalAct act) {
		return shadowOf((AlarmManager) act.getSystemService(Context.ALARM_SERVICE));
	}

	private Notification notice(int id) {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
	}

	private Intent noticeOpens(int id) {
		// Every recommendation notice carries the same ticker; the helper returns the intent its
		// tap opens.
		Notification n = notice(id);
		assertEquals("Click to view", n.tickerText);
		return shadowOf(n.contentIntent).getSavedIntent();
	}

	private boolean listensFor(String action) {
		boolean found = false;
		for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
			// Any filter that holds the action counts, so one match among all receivers is enough.
			found |= w.getIntentFilter().hasAction(action);
		}
		return found;
	}

	@Test
	public void songListStartsSimilarArtistSearchWhoseAlarmPostsTheDailySong() throws Exception {
		LocalAct act = songs(100);
		// The search runs in the background, so the test waits until it has set an alarm.
		waitFor(() -> !alarms(act).getScheduledAlarms().isEmpty());
		assertFalse(act.songNames.isEmpty());
		// After this search, mode 2 is set and the chosen artist is one of the list's song names.
		assertEquals(2, act.appValues.getNotificationMode());
		assertTrue(act.songNames.contains(act.appValues.getArtist()));

		ShadowAlarmManager.ScheduledAlarm alarm = alarms(act).peekNextScheduledAlarm();
		assertEquals(NotificationService.class.getName(),
				shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		// Firing the alarm starts the service, and running services delivers that start.
		alarm.operation.send();
		StandIns.runServices();
		idle();
		Intent search = noticeOpens(NotificationService.songMode);
		assertEquals("Search", screen(search));
		// The Search screen is opened with flag "notify" and a keyword to search for.
		assertEquals("notify", search.getStringExtra("flag"));
		assertNotNull(search.getStringExtra("kw"));
	}

	@Test
	public void eachModePostsItsRecommendationThatOpensItsScreen() {
		AppValues values = (AppValues) app;
		values.setArtist("Bo Chen");
		// Indexed by mode minus one: 1 opens ArtistInfos, 2 Search, 3 Player and 4 LocalAct.
		String[] screens = {"ArtistInfos", "Search", "Player", "LocalAct"};
		for (int mode = 1; mode <= 4; mode++) {
			values.setNotificationMode(mode);
			// Offline, the artist last found online has no local songs.
			if (mode == 4) values.setArtist("Dee Far");
			app.startService(new Intent(app, NotificationService.class));
			StandIns.runServices();
			idle();
			// Mode 1 posts under the artist id, and the other modes under the song id.
			Intent opens = noticeOpens(mode == 1 ? NotificationService.artistMode : NotificationService.songMode);
			assertEquals(screens[mode - 1], screen(opens));
			if (mode == 1) {
				assertEquals("Bo Chen", opens.getStringExtra("artist"));
			} else if (mode == 3) {
				int pos = opens.getIntExtra("position", -1);
				// Mode 3 opens Player on a position inside its own id list.
				assertTrue(pos >= 0 && pos < opens.getIntArrayExtra("mIds").length);
			} else if (mode == 4) {
				assertEquals(1011, opens.getIntExtra(LocalAct.KEY_ITEM, 0));
				String artist = opens.getStringExtra("mArtists");
				// Mode 4 picks one of the two artists in the library.
				assertTrue(artist.matches("Anna Lee|Bo Chen"));
				// The notice names the artist its tap opens.
				TextView shown = (TextView) notice(NotificationService.songMode).contentView.apply(app, null).findViewById(R.id.notify_artist_album);
				// The notice's line shows the artist twice, joined by " - ".
				assertEquals(artist + " - " + artist, shown.getText().toString());
			}
		}
		// A stopped service lets go of its receiver.
		assertTrue(listensFor("tallavik.banclk.bestcool.artist_nonet_notifyReceiver"));
		app.stopService(new Intent(app, NotificationService.class));
		StandIns.runServices();
		assertFalse(listensFor("tallavik.banclk.bestcool.artist_nonet_notifyReceiver"));
	}

	@Test
	public void offlinePicksFromAnEmptyLibraryPostNothing() {
		// Deleting all media rows leaves modes 3 and 4 nothing to pick.
		app.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null);
		AppValues values = (AppValues) app;
		values.setArtist("Bo Chen");
		for (int mode = 3; mode <= 4; mode++) {
			values.setNotificationMode(mode);
			app.startService(new Intent(app, NotificationService.class));
			StandIns.runServices();
			idle();
			assertNull(notice(NotificationService.songMode));
		}
	}

	@Test
	public void failedSearchSchedulesTheLocalSongOnceADay() throws Exception {
		LocalAct act = songs(104);
		waitFor(() -> !alarms(act).getScheduledAlarms().isEmpty());
		// Clearing the "notify" preferences removes any earlier alarm record, so the first
		// schedule can go ahead.
		app.getSharedPreferences("notify", Context.MODE_PRIVATE).edit().clear().commit();
		act.appValues.setNotificationScheduled(false);
		OnlineSearchTask task = new OnlineSearchTask(act);
		// With no argument, and with a URL that cannot be fetched, the search returns 0.
		assertEquals(Integer.valueOf(0), task.runSearch());
		Integer result = task.runSearch("no url");
		assertEquals(Integer.valueOf(0), result);
		task.scheduleNotification(result);
		// A result of 0 sets mode 3 and marks the notification as scheduled.
		assertEquals(3, act.appValues.getNotificationMode());
		assertTrue(act.appValues.isNotificationScheduled());

		// Within a day of the last alarm nothing more is scheduled.
		act.appValues.setNotificationScheduled(false);
		// Both values are reset, so a second call that changed either one would show.
		act.appValues.setNotificationMode(0);
		task.scheduleNotification(0);
		assertEquals(0, act.appValues.getNotificationMode());
		assertFalse(act.appValues.isNotificationScheduled());
	}

	@Test
	public void hotNotificationServiceListensForTheListAction() {
		File list = new File(app.getCacheDir(), "hot.txt");
		// Only the path is passed; the file itself is never created here.
		app.startService(new Intent("tallavik.banclk.bestcool.HOT_NOTIFICATION_SERVICE").putExtra("path", list.getPath()));
		StandIns.runServices();
		idle();
		assertTrue(listensFor("tallavik.banclk.bestcool.list"));
	}

	@Test
	public void settingShowsStoredValuesAndThePlayerReadsThem() {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("album path", "/covers").commit();
		Setting s = open(Setting.class, null);
		// A stored album path shows as the summary, the unset lyric path shows its default, and
		// the song count shows "3".
		assertEquals("/covers", s.albumPathPref.getSummary());
		assertEquals("/newMusicDownload/lyric", s.lyricPathPref.getSummary());
		assertEquals("3", s.songNumberPref.getSummary());
		assertNotNull(s.autoLyricPref);
		// A typed path shows with a leading slash, and is stored as typed.
		s.lyricPathPref.setText("words");
		assertEquals("/words", s.lyricPathPref.getSummary());
		s.songsNotificationNumberPref.setValue("12");
		assertEquals("12", s.songsNotificationNumberPref.getSummary());

		LocalAct act = songs(100);
		longPress(act, 0);
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.menu_play).performClick();
		open(Player.class, next(act));
		// Player builds its cover directory from the storage root plus the stored "/covers".
		assertEquals(tallavik.banclk.bestcool.bean.AppConfig.getStorageRoot() + "/covers", Player.albumArtDir);
	}
}
