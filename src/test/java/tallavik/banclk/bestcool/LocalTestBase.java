package tallavik.banclk.bestcool;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.StandIns;

/** Stand-ins, three songs and a few pumps shared by the local library and player tests. */
abstract class LocalTestBase {
	Application app;
	File blue, night, red;

	@Before
	public void setUpStandIns() {
		app = RuntimeEnvironment.getApplication();
		StandIns.install(app);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Plenty of free space, so the cover cache is trimmed only for its size.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		Player.repeatMode = 2;
		Player.shuffleEnabled = false;
		Player.shuffleCount = 0;
		blue = StandIns.putSong("Blue Harbor", "Anna Lee", "Sea Lights");
		night = StandIns.putSong("Night Train", "Anna Lee", "Sea Lights");
		red = StandIns.putSong("Red River", "Bo Chen", "River Songs");
	}

	/** Lets the tasks still queued (lyrics, covers, searches) finish inside this test. */
	@After
	public void drainTasks() throws InterruptedException {
		backgroundDone();
		idle();
	}

	/** Waits until the background tasks queued so far have run, without running the main thread. */
	static boolean backgroundDone() throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		return done.await(20, TimeUnit.SECONDS);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Pumps services and the main looper until done holds (web stand-in, background tasks). */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
			StandIns.runServices();
			idle();
			Thread.sleep(30);
		}
		assertTrue(done.getAsBoolean());
	}

	static <T extends Activity> T open(Class<T> c, Intent intent) {
		T a = Robolectric.buildActivity(c, intent).setup().get();
		idle();
		return a;
	}

	LocalAct songs(int code) {
		return open(LocalAct.class, LocalAct.createIntent(app, code));
	}

	static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	static String screen(Intent i) {
		return i.getComponent().getShortClassName().replaceFirst("^.*\\.", "");
	}

	/** Lays the list out, height px high, so its rows get bound. */
	static ListView laidOut(ListView lv, int height) {
		lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 480, height);
		return lv;
	}

	/** Long-presses row pos of the song list, which opens the song menu. */
	static void longPress(LocalAct act, int pos) {
		ListView lv = laidOut(act.listView, 1600);
		lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(pos), pos, pos);
	}
}
