package tallavik.banclk.bestcool;

import android.app.Dialog;
import android.view.View;

class DialogCancelListener implements View.OnClickListener {

    final LocalDirectory directory;
    final Dialog dialog;

    DialogCancelListener(LocalDirectory directory, Dialog dialog) {

        this.directory = directory;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Uses cancel rather than dismiss, so any cancel listener on the dialog also runs.
        dialog.cancel();
    }
}
