/*
 * On a click, ends the whole process with status 0 through System.exit, then calls finish on the
 * activity.
 */
package tallavik.banclk.bestcool;

import android.app.Activity;
import android.view.View;

class ExitClickListener implements View.OnClickListener {

    final Activity activity;

    ExitClickListener(Activity activity) {

        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        System.exit(0);
        activity.finish();
    }
}
