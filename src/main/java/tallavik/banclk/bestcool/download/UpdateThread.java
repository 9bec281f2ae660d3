/*
 * Runs the download service's sync loop. Each pass reads every queue row in _id order and walks
 * the rows in step with service.downloads, adding, updating or removing entries so the list
 * mirrors the table. That merge needs downloads to stay in ascending downloadId order. The
 * service's started flag drives the loop: a pass runs while the flag is set and clears it, and a
 * later request sets it again to force another pass. When the flag is found clear, the thread
 * detaches, may stop the service, and schedules a wake-up alarm for the nearest retry.
 */
package tallavik.banclk.bestcool.download;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;

import tallavik.banclk.bestcool.bean.AppConfig;

class UpdateThread extends Thread
{
    final DownloadService service;

    public UpdateThread(DownloadService service)
    {
        super("Download Service");
        this.service = service;
    }

    public void run()
    {
    	// Background priority keeps the download work from competing with foreground threads.
    	android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        // set when the service still has work and must not stop itself
        boolean hasWork = false;
        // Long.MAX_VALUE means no retry is waiting, so no alarm gets scheduled.
        long wakeupDelay = Long.MAX_VALUE;
        do
        {
            synchronized(service)
            {
                // Only the thread recorded in workerThread may run this loop. The check runs under
                // the service lock, so a second thread fails at once.
                if(service.workerThread != this)
                    throw new IllegalStateException("multiple UpdateThreads in DownloadService");
                if(!service.started)
                {
                    service.workerThread = null;
                    // The service stops only if the previous pass found nothing active, due or
                    // waiting on a scan.
                    if(!hasWork)
                        service.stopSelf();
                    if(wakeupDelay!=Long.MAX_VALUE)
                    {
                        android.app.AlarmManager alarmmanager = (AlarmManager)service.getSystemService("alarm");
                        if(alarmmanager == null)
                        {
                            Log.e("xqc_newmusic", "couldn't get alarm manager");
                        } else
                        {
                            Intent intent = new Intent("muzilla.intent.action.DOWNLOAD_WAKEUP");
                            intent.setClassName(service, DownloadReceiver.class.getName());
                            // The alarm fires after the smallest positive retry delay from the last pass.
                            alarmmanager.set(AlarmManager.RTC_WAKEUP, wakeupDelay + System.currentTimeMillis(), PendingIntent.getBroadcast(service, 0, intent, PendingIntent.FLAG_ONE_SHOT));
                        }
                    }
                    // The service's buffers are dropped only when this thread detaches.
                    service.cachedBuffer = null;
                    service.readBuffer = null;
                    return;
                }
                // Clearing started inside the lock means a request that arrives during the pass
                // sets it again, so the next check runs one more pass instead of exiting.
                service.started = false;
            }
            boolean networkAvailable = NetworkUtils.isNetworkAvailable(service);
            boolean roaming = NetworkUtils.isNetworkRoaming(service);
            long now = System.currentTimeMillis();
            // All columns are read, ordered by _id; the merge below depends on that order.
            Cursor cursor = service.getContentResolver().query(DownloadQueueContract.CONTENT_URI, null, null, null, "_id");
            if(cursor == null)
            	return;
            // activeCount starts at the number of pending rows and grows with each add or update that
            // returns true. The last argument is true only while activeCount is below
            // AppConfig.maxDownloads. For example, maxDownloads 3 with 3 pending rows passes false
            // throughout.
            int activeCount = 0;
            for(cursor.moveToFirst(); ! cursor.isAfterLast() ; cursor.moveToNext()) {
            	if(DownloadQueueContract.isPendingStatus(cursor.getInt(cursor.getColumnIndex("status"))))
            		activeCount++;
            }
            cursor.moveToFirst();
            
            int k = 0;
            // True at once for an empty table, in which case every remaining entry is removed
            // below.
            boolean rowsDone = cursor.isAfterLast();
            int idIndex = cursor.getColumnIndexOrThrow("_id");
            boolean needScanner = false;
            wakeupDelay = Long.MAX_VALUE;
            hasWork = false;
            // The loop continues while either rows or entries remain. Removal paths skip
            // incrementing k, because the following entry shifts down into index k.
            while(!rowsDone || k < service.downloads.size())
            {
                if(rowsDone)
                {
                    // The entry is past the last row. If isStalled reports it and the scanner is
                    // connected, the file is scanned with a null cursor, so no row is marked.
                    if(service.isStalled(k) && service.scannerConnection.isConnected())
                    	service.scannerConnection.scanAndMark(null, k);
                    service.removeDownload(k);
                    continue;
                }
                int rowId = cursor.getInt(idIndex);
                // The list is exhausted, so this row is new and is appended at index k.
                if(k == service.downloads.size())
                {
                	Log.e("Constants.MAX_DOWNLOAD_JOB============>", "" + AppConfig.maxDownloads);
                    if(service.addDownload(cursor, k, networkAvailable, roaming, now, activeCount < AppConfig.maxDownloads))
                        activeCount++;
                } else
                {
                    int entryId = ((DownloadInfo)service.downloads.get(k)).downloadId;
                    // For example, entry 4 against row 6 means row 4 has left the table, so the
                    // entry is removed. Entry 8 against row 6 means row 6 is new, so it is
                    // inserted at k, ahead of entry 8.
                    if(entryId < rowId)
                    {
                        if(service.isStalled(k) && service.scannerConnection.isConnected())
                        	service.scannerConnection.scanAndMark(null, k);
                        service.removeDownload(k);
                        continue;
                    } else
                    if(entryId == rowId)
                    {
                        if(service.updateDownload(cursor, k, networkAvailable, roaming, now, activeCount < AppConfig.maxDownloads))
                            activeCount++;
                    } else
                    {
                        if(service.addDownload(cursor, k, networkAvailable, roaming, now, activeCount < AppConfig.maxDownloads))
                            activeCount++;
                    }
                }
                // An entry that isStalled reports but that cannot be scanned now keeps the service
                // alive and asks for a scanner connection after the pass.
                if(service.isStalled(k) && (!service.scannerConnection.isConnected() || !service.scannerConnection.scanAndMark(cursor, k)))
                {
                    hasWork = true;
                    needScanner = true;
                }
                if(service.isDownloadActive(k))
                    hasWork = true;
                // A delay of 0 means a retry is due now, which keeps the service working. The
                // smallest positive delay becomes the alarm time. For example, delays of 5000 and
                // 2000 leave wakeupDelay at 2000.
                long delay = service.getRetryDelay(k, now);
                if(delay == 0L)
                {
                    hasWork = true;
                } else
                if(delay > 0L && delay < wakeupDelay)
                    wakeupDelay = delay;
                // The entry index and the cursor advance together only after a row has been
                // matched to an entry.
                k++;
                cursor.moveToNext();
                rowsDone = cursor.isAfterLast();
            }
            service.notifier.refresh();
            // The scanner is connected only when a stalled entry needs it and is disconnected on
            // every other pass.
            if(needScanner)
            {
                if(!service.scannerConnection.isConnected())
                	service.scannerConnection.connect();
            } else
            {
            	service.scannerConnection.disconnect();
            }
        	cursor.close();
        } 
        while(true);

    }
}
