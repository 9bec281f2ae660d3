/*
 * Click listener that, for choice 0, updates the selected download's row through DownLoadManager's
 * content resolver. manager.selectedId must already be set when the dialog is clicked.
 */
package tallavik.banclk.bestcool;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.net.Uri;

import tallavik.banclk.bestcool.download.DownloadQueueContract;

/**
 * Acts on the download row at CONTENT_URI/selectedId.
 */
class PauseDialogListener implements DialogInterface.OnClickListener {
    final DownLoadManager manager;

    PauseDialogListener(DownLoadManager manager) {
        this.manager = manager;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case 0:
                ContentValues values = new ContentValues();
                // Writes control = 1, the counterpart of the 0 written by ResumeDialogListener.
                // Other choices do nothing.
                values.put("control", Integer.valueOf(1));
                // The row is chosen only by the id in the URI. No selection or arguments are
                // passed.
                this.manager.getContentResolver().update(
                        Uri.parse(DownloadQueueContract.CONTENT_URI + "/" + this.manager.selectedId), values, null, null);
                return;
            default:
                return;
        }
    }
}
