/*
 * Closes the given activity by calling finish on it when the attached view is clicked.
 */
package tallavik.banclk.bestcool;

import android.app.Activity;
import android.view.View;

class CloseClickListener implements View.OnClickListener {

    final Activity activity;

    CloseClickListener(Activity activity) {

        this.activity = activity;
    }

    @Override
    public void onClick(View v) {

        activity.finish();

    }

}
