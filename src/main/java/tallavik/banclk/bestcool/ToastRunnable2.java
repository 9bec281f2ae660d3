package tallavik.banclk.bestcool;

import android.app.Activity;
import android.widget.Toast;

/**
 * Holds the text so the short toast is shown on whatever thread runs this Runnable.
 */
class ToastRunnable2 implements Runnable {

    final Activity infos;
    final String text;

    ToastRunnable2(Activity parent, String s) {
        infos = parent;
        text = s;
    }

    public void run() {
        Toast.makeText(infos, text, 0).show();
    }
}
