package tallavik.banclk.bestcool;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.StandIns;
import tallavik.banclk.bestcool.service.PlaybackService;
import tallavik.banclk.bestcool.service.ServiceBinder;

/** Stand-ins and pumps shared by the playback tests. */
public abstract class PlaybackTestBase {
	/** Catalogue song 1 ("Blue Harbor", Anna Lee, Sea Lights). */
	public static final String STREAM = "http://stream1.qqmusic.qq.com/30001.mp3";
	public static final String SOGOU_DOWN = "http://mp3.sogou.com/down.so?id=1&s=Blue+Harbor&t=Anna+Lee&size=3.2M";
	public static final String SOGOU_LYRIC = "http://mp3.sogou.com/lyric/1";

	protected Application app;
	/** Every broadcast action seen since setUp, in order. */
	protected final List<String> seen = new ArrayList<String>();

	@Before
	public void setUpStandIns() {
		app = RuntimeEnvironment.getApplication();
		StandIns.install(app);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Statics outlive a test's application: start each test without a service.
		PlaybackService.instance = null;
		PlaybackService.player = null;
		ServiceBinder.service = null;
	}

	/** Records the given broadcast actions into seen. */
	protected void listen(String... actions) {
		IntentFilter f = new IntentFilter();
		for (String a : actions) f.addAction(a);
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent i) {
				seen.add(i.getAction());
			}
		}, f);
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets ms of device time pass (media playback, progress ticks). */
	public static void idleFor(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Pumps services and the main looper until done holds (web stand-in, background tasks). */
	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
			StandIns.runServices();
			idle();
			Thread.sleep(30);
		}
		assertTrue(done.getAsBoolean());
	}

	public static <T extends Activity> T open(Class<T> c, Intent intent) {
		T a = Robolectric.buildActivity(c, intent).setup().get();
		idle();
		return a;
	}
}
