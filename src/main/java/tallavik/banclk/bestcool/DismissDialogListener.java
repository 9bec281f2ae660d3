/*
 * Click handler that dismisses the dialog it was built with; onClick does not use the stored
 * activity.
 */
package tallavik.banclk.bestcool;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

class DismissDialogListener implements android.view.View.OnClickListener {
    final Activity activity;
    final Dialog dialog;

    DismissDialogListener(Activity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        this.dialog.dismiss();
    }
}
