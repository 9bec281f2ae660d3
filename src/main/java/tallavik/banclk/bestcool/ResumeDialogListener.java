/*
 * Handles a dialog choice for the download queue row whose id is DownLoadManager.selectedId.
 * Choice 0 writes control 0 to that row through the content resolver. Choice 1 deletes the row's
 * file from storage and then the row itself. Any other choice does nothing.
 */
package tallavik.banclk.bestcool;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;

import java.io.File;

import tallavik.banclk.bestcool.download.DownloadQueueContract;

class ResumeDialogListener implements DialogInterface.OnClickListener {
    final DownLoadManager manager;

    ResumeDialogListener(DownLoadManager manager) {
        this.manager = manager;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Cursor cursor;
        switch (which) {
            case 0:
                ContentValues values = new ContentValues();
                // Only the control column is written, and the row is addressed by appending
                // selectedId to CONTENT_URI.
                values.put("control", Integer.valueOf(0));
                this.manager.getContentResolver().update(
                        Uri.parse(DownloadQueueContract.CONTENT_URI + "/" + this.manager.selectedId), values, null, null);
                return;
            case 1:
                cursor = this.manager.getContentResolver().query(
                        Uri.parse(DownloadQueueContract.CONTENT_URI + "/" + this.manager.selectedId), null, null, null, null);
                if (cursor != null) {
                    // On an empty cursor isAfterLast stays true, so nothing is deleted when the
                    // row is missing.
                    cursor.moveToFirst();
                    if (!cursor.isAfterLast()) {
                        // The file is removed first, while its path can still be read from the
                        // row. A null path, or one that is not an existing regular file, skips the
                        // file delete, but the row is still removed.
                        String filePath = cursor.getString(cursor.getColumnIndex("_data"));
                        if (filePath != null) {
                            File file = new File(filePath);
                            if (file.exists() && file.isFile()) {
                                file.delete();
                            }
                        }
                        this.manager.getContentResolver().delete(
                                Uri.parse(DownloadQueueContract.CONTENT_URI + "/" + this.manager.selectedId), null, null);
                        return;
                    }
                    return;
                }
                return;
            default:
                return;
        }
    }
}
