/*
 * Handles the broadcasts that drive the download queue: waking the download service, showing the
 * download list, and moving finished rows out of the queue table into the downloaded-songs store
 * with a completion notification. Each action is matched against an exact string. All data access
 * goes through the ContentResolver, so the reads and deletes here pass through
 * DownloadQueueProvider, whose change notifications reach DownloadService's observer.
 */
package tallavik.banclk.bestcool.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import tallavik.banclk.bestcool.DownLoadManager;
import tallavik.banclk.bestcool.LocalAct;
import tallavik.banclk.bestcool.R;

/**
 * Dispatches on the action string. WAKEUP starts DownloadService; OPEN and LIST look up the row
 * named by the intent's data URI; MOVE copies finished queue rows into DownloadedContract and
 * removes them from the queue.
 */
public class DownloadReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("muzilla.intent.action.DOWNLOAD_WAKEUP")) {
            context.startService(new Intent(context, DownloadService.class));
        } else if (intent.getAction().equals("muzilla.intent.action.DOWNLOAD_OPEN")
                || intent.getAction().equals("muzilla.intent.action.DOWNLOAD_LIST")) {
            // intent.getData() selects the rows: a table URI returns the whole queue, an item URI
            // returns one row.
            Cursor cursor = context.getContentResolver().query(intent.getData(), null, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        if (intent.getAction().equals("muzilla.intent.action.DOWNLOAD_OPEN")) {
                            cursor.getString(cursor.getColumnIndex("_data"));
                            int dataIndex = cursor.getColumnIndexOrThrow("_data");
                            cursor.getColumnIndexOrThrow("mimetype");
                            cursor.getString(dataIndex);
                            cursor.getString(cursor.getColumnIndexOrThrow("title"));
                            cursor.getString(cursor.getColumnIndexOrThrow("album"));
                            cursor.getString(cursor.getColumnIndexOrThrow("artist"));
                            cursor.getString(cursor.getColumnIndexOrThrow("lyric"));
                        } else {
                            // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started
                            // from a receiver context, not from an activity.
                            Intent listIntent = new Intent("android.intent.action.VIEW");
                            listIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            listIntent.setClassName(DownLoadManager.class.getPackage().getName(), DownLoadManager.class.getName());
                            context.startActivity(listIntent);
                        }
                    }
                } finally {
                    // The cursor is closed even if startActivity throws.
                    cursor.close();
                }
            }
        } else if (intent.getAction().equals("muzilla.intent.action.DOWNLOAD_MOVE")) {
            Log.e("===>>>", "muzilla.intent.action.DOWNLOAD_MOVE");
            NotificationManager notify_manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The status=200 selection limits the move to rows this branch treats as finished; for
            // an item URI the provider ANDs it with the _id filter.
            Cursor cursor = context.getContentResolver().query(intent.getData(), null, "status=200", null, null);
            if (cursor != null) {
                try {
                    // On an empty cursor moveToFirst fails, isAfterLast is already true, and the
                    // loop body never runs.
                    for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                        ContentValues values = new ContentValues();
                        String uri = cursor.getString(cursor.getColumnIndex("uri"));
                        values.put("uri", uri);
                        values.put("_data", cursor.getString(cursor.getColumnIndex("_data")));
                        values.put("mimetype", cursor.getString(cursor.getColumnIndex("mimetype")));
                        values.put("lastmod", cursor.getLong(cursor.getColumnIndex("lastmod")));
                        values.put("artist", cursor.getString(cursor.getColumnIndex("artist")));
                        values.put("album", cursor.getString(cursor.getColumnIndex("album")));
                        values.put("lyric", cursor.getString(cursor.getColumnIndex("lyric")));
                        String title = cursor.getString(cursor.getColumnIndex("title"));
                        values.put("title", title);
                        // Looks up an existing downloaded entry with the same source uri, so a
                        // repeated download of that uri updates the entry instead of adding a
                        // second one.
                        Cursor cur_song = context.getContentResolver().query(DownloadedContract.CONTENT_URI, null, "uri=?", new String[]{uri}, null);
                        if (cur_song != null) {
                            // After moveToFirst, isAfterLast is true only when the lookup returned
                            // no rows.
                            cur_song.moveToFirst();
                            if (cur_song.isAfterLast()) {
                                cur_song.close();
                                context.getContentResolver().insert(DownloadedContract.CONTENT_URI, values);
                            } else {
                                cur_song.close();
                                context.getContentResolver().update(DownloadedContract.CONTENT_URI, values, "uri=?", new String[]{uri});
                            }
                            // The queue row is deleted only after the copy, and only inside the
                            // cur_song null check, so a failed lookup leaves the row in the queue.
                            long rowId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
                            Uri mTaskUri = ContentUris.withAppendedId(DownloadQueueContract.CONTENT_URI, rowId);
                            context.getContentResolver().delete(mTaskUri, null, null);
                            if (notify_manager != null) {
                                Notification notification = new Notification();
                                notification.icon = android.R.drawable.stat_sys_download_done;
                                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                                String caption = context.getResources().getString(R.string.notification_download_complete);
                                cursor.getString(cursor.getColumnIndexOrThrow("_data"));
                                cursor.getString(cursor.getColumnIndexOrThrow("title"));
                                cursor.getString(cursor.getColumnIndexOrThrow("album"));
                                cursor.getString(cursor.getColumnIndexOrThrow("artist"));
                                cursor.getString(cursor.getColumnIndexOrThrow("lyric"));
                                // The title is the song title and the text is the completion
                                // string; tapping opens the intent LocalAct.createIntent builds
                                // for 105.
                                notification.setLatestEventInfo(context, title, caption,
                                        PendingIntent.getActivity(context, 0, LocalAct.createIntent(context, 105), 0));
                                // The notification id is the row's _id plus 100, so queue row 7
                                // posts id 107 and each moved row gets its own notification.
                                notify_manager.notify(cursor.getInt(cursor.getColumnIndex("_id")) + 100, notification);
                            }

                        }

                    }

                } finally {
                    cursor.close();
                }
            }
        }
    }
}
