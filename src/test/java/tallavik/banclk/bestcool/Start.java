package tallavik.banclk.bestcool;

import android.app.Activity;
import android.app.TabActivity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import standin.StandIns;

/**
 * The start: does the host's part of launching a launcher activity under Robolectric, with the
 * stand-ins installed, then prints the visible text of its screen and writes a PNG of it.
 * Run as the README says: mvn test -Dtest=Start [-Dactivity=Main]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void launch() throws Exception {
		StandIns.install(RuntimeEnvironment.getApplication());
		String name = System.getProperty("activity", "Home");
		Class<? extends Activity> type = Class.forName("tallavik.banclk.bestcool." + name).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(type).setup().get();
		StandIns.runServices();
		View root = activity.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		StringBuilder text = new StringBuilder();
		collectText(root, text);
		if (activity instanceof TabActivity) {
			// Robolectric keeps a tab activity's tabs as specs, not as views: their indicators are
			// the tab row a device would show.
			List<TabHost.TabSpec> specs = ReflectionHelpers.getField(
					Shadows.shadowOf(((TabActivity) activity).getTabHost()), "tabSpecs");
			for (TabHost.TabSpec spec : specs) {
				collectText(Shadows.shadowOf(spec).getIndicatorAsView(), text);
			}
		}
		System.out.println("=== " + name + " ===\n" + text);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.WHITE);
		root.draw(new Canvas(bitmap));
		File png = new File(System.getProperty("png", "target/" + name + ".png")).getAbsoluteFile();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("PNG: " + png);
	}

	private static void collectText(View view, StringBuilder text) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			text.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collectText(group.getChildAt(i), text);
			}
		}
	}
}
