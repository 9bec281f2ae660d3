/*
 * Turns queue rows into status-bar notifications. notifyProgress posts one ongoing notification
 * for each running row, and notifyCompleted posts a one-time notification for each finished row
 * not yet shown, then marks that row as shown. Progress entries are rebuilt in the notifications
 * map on every pass. Completed rows are kept out of later passes by writing visibility 1 back
 * through the content resolver. Both kinds use the row _id as the notification id, so a completion
 * notification replaces that row's progress notification.
 */
package tallavik.banclk.bestcool.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.RemoteViews;

import java.util.Collection;
import java.util.HashMap;

import tallavik.banclk.bestcool.R;

/**
 * Builds status-bar notifications from DownloadQueueContract rows. refresh posts progress first, then
 * completions.
 */
public class DownloadNotifier {

	public NotificationManager notificationManager;
	Context context;
	/**
	 * Maps each row id, as a string, to the DownloadProgress built for it during the current
	 * notifyProgress pass.
	 */
	HashMap notifications;
	
	DownloadNotifier(Context context)
	{
		this.context = context;
		notificationManager = (NotificationManager)this.context.getSystemService("notification");
		notifications = new HashMap();
	}
	
	/**
	 * Integer percentage of current over total with a trailing "%", or an empty string when total
	 * is zero or negative. For example, total 400 and current 150 give "37%", because the long
	 * division truncates 37.5.
	 */
	private String percent(long total, long current)
    {
        if(total <= 0L)
            return "";
        else
            return (new StringBuilder()).append(100L * current / total).append("%").toString();
    }

	
	private void notifyProgress()
    {
        // Selects rows with status 191 or 190 and control 0, in _id order. The getInt and
        // getString indexes below follow this projection order.
        Cursor cursor = context.getContentResolver().query(DownloadQueueContract.CONTENT_URI, new String[] {"_id","title","artist","current_bytes","total_bytes"},
        		"((status=191) OR (status=190))AND(control=0)", null, "_id");
        if(cursor == null)
            return;
        // Cleared on every pass, so rows that stopped matching the query drop out of the map.
        notifications.clear();
        for(cursor.moveToFirst(); !cursor.isAfterLast();)
        {
        	int id = cursor.getInt(0);
        	int total = cursor.getInt(4);
        	int current = cursor.getInt(3);
        	String title = cursor.getString(1);
        	if(title== null || title.length()==0)
        		title = "Unknown";
        	if(notifications.containsKey(id))
        	{
        		DownloadProgress p = (DownloadProgress)notifications.get(Integer.toString(id));
        		p.accumulate(title, current, total);
        	}
        	else
        	{
        		// A new DownloadProgress starts at 0 of 0, so this first accumulate call sets its
        		// counts from the row.
        		DownloadProgress p = new DownloadProgress();
        		p.downloadId = id;
        		p.artist = cursor.getString(2);
        		p.accumulate(title, current, total);
        		notifications.put(Integer.toString(id), p);
        	}
        	cursor.moveToNext();
        }
        
        cursor.close();
        
        for(DownloadProgress p : (Collection<DownloadProgress>)notifications.values())
        {
        	Notification notification = new Notification();
        	notification.icon = android.R.drawable.stat_sys_download;
        	// FLAG_ONGOING_EVENT keeps the notification from being cleared while the download runs.
        	notification.flags |= Notification.FLAG_ONGOING_EVENT;
        	RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.notify_downloading);
        	views.setTextViewText(R.id.description, p.artist);
        	views.setTextViewText(R.id.title, p.title);
        	// A total of -1 means the size is unknown, which makes the progress bar indeterminate.
        	views.setProgressBar(R.id.progress_bar, p.totalBytes, p.currentBytes, p.totalBytes == -1);
        	views.setTextViewText(R.id.progress_text, percent(p.totalBytes, p.currentBytes));
        	views.setImageViewResource(R.id.appIcon, android.R.drawable.stat_sys_download);
        	notification.contentView = views;
        	// The row URI is set as the intent data, so DownloadReceiver can tell which download
        	// was tapped. Because data is part of intent equality, PendingIntents for different
        	// rows stay distinct even with request code 0.
        	Intent intent = new Intent("muzilla.intent.action.DOWNLOAD_LIST");
        	intent.setClassName(context.getPackageName(), DownloadReceiver.class.getName());
        	intent.setData(Uri.parse(DownloadQueueContract.CONTENT_URI + "/" + p.downloadId));
        	notification.contentIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
        	// Exceptions from notify are swallowed, so one failing notification does not stop the
        	// remaining ones from being posted.
        	try
        	{
        		notificationManager.notify(p.downloadId, notification);
        	}
        	catch(Exception e)
        	{
        	}
        } 
    }

    private void notifyCompleted()
    {
        // Selects finished rows (status 200 or above) whose visibility is not 1, meaning their
        // completion has not been announced yet.
        Cursor cursor = context.getContentResolver().query(DownloadQueueContract.CONTENT_URI, new String[] {
                "_id", "title", "current_bytes", "total_bytes", "status", "_data", "lastmod"
            }, "(status >= '200')AND(visibility<>1)", null, "_id");
        if(cursor == null)
            return;
        for(cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext())
        {
            Notification notification = new Notification();
            // FLAG_AUTO_CANCEL: the notification is dismissed when tapped.
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            String title = cursor.getString(1);
            if(title == null || title.length() == 0)
                title = "Unknown";
            Uri uri = Uri.parse((new StringBuilder()).append(DownloadQueueContract.CONTENT_URI).append("/").append(cursor.getInt(0)).toString());
            int status = cursor.getInt(4);
            String text;
            Intent intent;
            if(DownloadQueueContract.isErrorStatus(status))
            {
                notification.icon = android.R.drawable.stat_notify_error;
                text = context.getResources().getString(R.string.notification_download_failed);
                intent = new Intent("muzilla.intent.action.DOWNLOAD_LIST");
                // Failed downloads open the list; completed ones open the file.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            } else
            {
                notification.icon = android.R.drawable.stat_sys_download_done;
                text = context.getResources().getString(R.string.notification_download_complete);
                intent = new Intent("muzilla.intent.action.DOWNLOAD_OPEN");
            }
            intent.setClassName(context.getPackageName(), tallavik.banclk.bestcool.download.DownloadReceiver.class.getName());
            intent.setData(uri);
            // setLatestEventInfo is the older Notification API; it fills in the title, the text
            // and the tap intent together.
            notification.setLatestEventInfo(context, title, text, PendingIntent.getBroadcast(context, 0, intent, 0));
            // The notification time comes from the row's lastmod column rather than from the
            // current time.
            notification.when = cursor.getLong(6);
            notificationManager.notify(cursor.getInt(0), notification);
            // Writing visibility 1 excludes this row from the next notifyCompleted query, so each
            // completion is announced once.
            ContentValues contentvalues = new ContentValues();
            contentvalues.put("visibility", Integer.valueOf(1));
            context.getContentResolver().update(intent.getData(), contentvalues, (new StringBuilder()).append("_id").append("==").append(cursor.getInt(0)).toString(), null);
        }

        cursor.close();
    }

    /**
     * Running progress before completions means that, for a row that has just finished, the
     * completion notification posted last wins under the shared id.
     */
    public void refresh()
    {
    	notifyProgress();
        notifyCompleted();
    }

    
}
