/*
 * Checks that each of Home's four buttons and its Setting menu item start the expected screen.
 * After every click the test takes the next started intent, loads its component class by name, and
 * builds and sets up that activity with the intent, so a screen that cannot start from it fails
 * the test.
 */
package tallavik.banclk.bestcool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import standin.StandIns;
import tallavik.banclk.bestcool.editor.RingdroidSelectActivity;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	Home home;

	@Before
	public void setUp() {
		StandIns.install(RuntimeEnvironment.getApplication());
		home = Robolectric.buildActivity(Home.class).setup().get();
	}

	/**
	 * Takes the next queued intent Home started, so it must follow exactly one click; the started
	 * screen's class is returned for comparison.
	 */
	private Class<?> opened() {
		Intent next = shadowOf(home).getNextStartedActivity();
		Activity screen = Robolectric.buildActivity(activityClass(next), next).setup().get();
		assertNotNull(screen.getWindow().getDecorView());
		return screen.getClass();
	}

	/**
	 * A component class that cannot be loaded becomes an AssertionError, failing the test without
	 * a checked exception.
	 */
	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> activityClass(Intent intent) {
		try {
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void fourButtonsAndTheMenuOpenTheirScreens() {
		home.findViewById(R.id.home_local).performClick();
		assertEquals(LocalDirectory.class, opened());
		home.findViewById(R.id.home_search).performClick();
		assertEquals(Search.class, opened());
		home.findViewById(R.id.home_chart).performClick();
		assertEquals(HotMain.class, opened());
		home.findViewById(R.id.home_ring).performClick();
		assertEquals(RingdroidSelectActivity.class, opened());
		// The menu is exercised by calling onOptionsItemSelected directly with a fake item that
		// carries the Setting id.
		home.onOptionsItemSelected(new RoboMenuItem(R.id.Setting));
		assertEquals(Setting.class, opened());
	}
}
