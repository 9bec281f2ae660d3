/*
 * When the attached view is clicked, cancels the given dialog; the stored activity is not used by
 * the click.
 */
package tallavik.banclk.bestcool;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

class DialogCancelListener implements View.OnClickListener {

    final Activity activity;
    final Dialog dialog;

    DialogCancelListener(Activity activity, Dialog dialog) {

        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.cancel();
    }
}
