/*
 * Acts on a download-queue entry chosen in DownLoadManager, found by appending manager.selectedId
 * to the queue content URI. Item 0 restarts it: the file named in _data is removed, the row's
 * fields are copied, and the row is deleted and then inserted again. Item 1 removes the file and
 * the row for good. Both paths close their cursor on every exit.
 */
package tallavik.banclk.bestcool;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import java.io.File;

import tallavik.banclk.bestcool.download.DownloadQueueContract;

class RestartDialogListener implements DialogInterface.OnClickListener {

    final DownLoadManager manager;

    RestartDialogListener(DownLoadManager manager) {

        this.manager = manager;
    }

    @Override
    public void onClick(DialogInterface dlg, int item) {
        switch (item) {
            case 0:
                // For a selectedId of 7 the query URI is CONTENT_URI followed by "/7".
                Cursor restartCursor = manager.getContentResolver().query(Uri.parse(DownloadQueueContract.CONTENT_URI + "/" + manager.selectedId),
                        null, null, null, null);
                if (restartCursor != null && restartCursor.moveToFirst() && !restartCursor.isAfterLast()) {
                    try {
                        String fullfilename = restartCursor.getString(restartCursor.getColumnIndex("_data"));
                        // A null _data path skips file removal, and only an existing regular file
                        // is deleted, never a directory.
                        if (fullfilename != null) {
                            File cur_file = new File(fullfilename);
                            if (cur_file.exists()) {
                                if (cur_file.isFile()) {
                                    cur_file.delete();
                                }
                            }
                        }

                        //获得该下载任务的数据,放入临时变量中
                        ContentValues values = new ContentValues();
                        // The fields are copied first because the stored row is deleted below.
                        // _data and the id are not copied, so the new row starts without the old
                        // file path.
                        values.put("uri", restartCursor.getString(restartCursor.getColumnIndex("uri")));
                        values.put("hint", restartCursor.getString(restartCursor.getColumnIndex("hint")));
                        values.put("mimetype", restartCursor.getString(restartCursor.getColumnIndex("mimetype")));
                        // control is set to 0 here rather than copied from the old row.
                        values.put("control", 0);
                        values.put("title", restartCursor.getString(restartCursor.getColumnIndex("title")));
                        values.put("artist", restartCursor.getString(restartCursor.getColumnIndex("artist")));
                        values.put("album", restartCursor.getString(restartCursor.getColumnIndex("album")));

                        //先删除原记录,再重新插入该下载任务
                        manager.getContentResolver().delete(Uri.parse(DownloadQueueContract.CONTENT_URI + "/" + manager.selectedId), null, null);

                        // The new row carries no _id, so manager.selectedId, whose row was just
                        // deleted, does not refer to it.
                        manager.getContentResolver().insert(DownloadQueueContract.CONTENT_URI, values);
                    } catch (Exception e) {
                        // Any exception is logged under a fixed tag, and the steps that already
                        // ran stay done; the finally block still closes the cursor.
                        Log.e("xqc_newmusic", e.toString());
                    } finally {
                        restartCursor.close();
                    }
                } else if (restartCursor != null) {
                    restartCursor.close();
                }
                break;
            case 1:
                //删除下载任务,需要在下载表中把相关记录删除,并且如果文件已经下载的话把文件也删除
                Cursor deleteCursor = manager.getContentResolver().query(Uri.parse(DownloadQueueContract.CONTENT_URI + "/" + manager.selectedId),
                        null, null, null, null);
                if (deleteCursor != null && deleteCursor.moveToFirst() && !deleteCursor.isAfterLast()) {
                    String fullfilename = deleteCursor.getString(deleteCursor.getColumnIndex("_data"));
                    if (fullfilename != null) {
                        File cur_file = new File(fullfilename);
                        if (cur_file.exists()) {
                            if (cur_file.isFile()) {
                                cur_file.delete();
                            }
                        }
                    }

                    // The row is deleted only when the query found it; an empty result leaves the
                    // queue untouched.
                    manager.getContentResolver().delete(Uri.parse(DownloadQueueContract.CONTENT_URI + "/" + manager.selectedId), null, null);
                }
                if (deleteCursor != null) {
                    deleteCursor.close();
                }
                break;
        }
    }
}
