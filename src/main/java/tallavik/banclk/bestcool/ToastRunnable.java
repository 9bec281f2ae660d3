/*
 * Shows a short toast with the given text when run, so a toast can be posted to the activity's
 * thread as a Runnable.
 */
package tallavik.banclk.bestcool;

import android.app.Activity;
import android.widget.Toast;

class ToastRunnable implements Runnable {

    final Activity activity;
    final String text;

    ToastRunnable(Activity parent, String s) {
        activity = parent;
        text = s;
    }

    public void run() {
        Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
    }
}
