package tallavik.banclk.bestcool.download;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;

import tallavik.banclk.bestcool.bean.AppConfig;

/**
 * Worker loop. Each pass merges service.downloads with the provider rows ordered by _id, then
 * sleeps only by ending. A new pass needs started to be set again.
 */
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
    	// 10 is THREAD_PRIORITY_BACKGROUND.
    	android.os.Process.setThreadPriority(10);
        // set when the service still has work and must not stop itself
        boolean flag11 = false;
        // Long.MAX_VALUE means no retry wakeup is needed.
        long l = 0x7fffffffffffffffL;
        do
        {
            synchronized(service)
            {
                if(service.workerThread != this)
                    throw new IllegalStateException("multiple UpdateThreads in DownloadService");
                // started is cleared at the start of each pass. If nothing set it again meanwhile,
                // the thread detaches and ends.
                if(!service.started)
                {
                    service.workerThread = null;
                    // The service stops itself only if the last pass found no active or stalled
                    // work.
                    if(!flag11)
                        service.stopSelf();
                    if(l!=0x7fffffffffffffffL)
                    {
                        android.app.AlarmManager alarmmanager = (AlarmManager)service.getSystemService("alarm");
                        if(alarmmanager == null)
                        {
                            Log.e("xqc_newmusic", "couldn't get alarm manager");
                        } else
                        {
                            Intent intent = new Intent("muzilla.intent.action.DOWNLOAD_WAKEUP");
                            intent.setClassName(service, DownloadReceiver.class.getName());
                            // Type 0 is RTC_WAKEUP, and 0x40000000 is FLAG_ONE_SHOT. The alarm
                            // fires after the smallest positive retry delay from the last pass.
                            alarmmanager.set(0, l + System.currentTimeMillis(), PendingIntent.getBroadcast(service, 0, intent, 0x40000000));
                        }
                    }
                    service.cachedBuffer = null;
                    service.readBuffer = null;
                    return;
                }
                service.started = false;
            }
            boolean flag = NetworkUtils.isNetworkAvailable(service);
            boolean flag2 = NetworkUtils.isNetworkRoaming(service);
            long l1 = System.currentTimeMillis();
            // The merge below needs both the rows and the list in ascending _id order.
            Cursor cursor = service.getContentResolver().query(DownloadContract2.CONTENT_URI, null, null, null, "_id");
            if(cursor == null)
            	return;
            // errCount starts at the number of pending rows and grows with each add or update that
            // returns true. The last argument is true only while errCount is below
            // AppConfig.maxDownloads. For example, maxDownloads 3 with 3 pending rows passes false
            // throughout.
            int errCount = 0;
            for(cursor.moveToFirst(); ! cursor.isAfterLast() ; cursor.moveToNext()) {
            	if(DownloadContract2.isPendingStatus(cursor.getInt(cursor.getColumnIndex("status"))))
            		errCount++;
            }
            cursor.moveToFirst();
            
            int k = 0;
            boolean flag9 = cursor.isAfterLast();
            int j = cursor.getColumnIndexOrThrow("_id");
            boolean flag1 = false;
            l = 0x7fffffffffffffffL;
            flag11 = false;
            while(!flag9 || k < service.downloads.size())
            {
                // Rows are exhausted, so the remaining list entries have no row. k is not
                // advanced, so the loop relies on removeDownload shrinking the list.
                if(flag9)
                {
                    if(service.isStalled(k) && service.scannerConnection.isConnected())
                    	service.scannerConnection.scanAndMark(null, k);
                    service.removeDownload(k);
                    continue;
                }
                int i = cursor.getInt(j);
                // The list is exhausted, so the row is appended at k.
                if(k == service.downloads.size())
                {
                	Log.e("Constants.MAX_DOWNLOAD_JOB============>", "" + AppConfig.maxDownloads);
                    DownloadService downloadservice4 = service;
                    boolean flag3;
                    if(errCount < AppConfig.maxDownloads)
                    	flag3 = true;
                    else
                        flag3 = false;
                    if(downloadservice4.addDownload(cursor, k, flag, flag2, l1, flag3))
                        errCount++;
                } else
                {
                    int k2 = ((DownloadInfo)service.downloads.get(k)).downloadId;
                    // The entry's row no longer exists. It is removed and the same row is compared
                    // again at the same k.
                    if(k2 < i)
                    {
                        if(service.isStalled(k) && service.scannerConnection.isConnected())
                        	service.scannerConnection.scanAndMark(null, k);
                        service.removeDownload(k);
                        continue;
                    } else
                    if(k2 == i)
                    {
                        DownloadService downloadservice3 = service;
                        boolean flag5;
                        if(errCount < AppConfig.maxDownloads)
                        	flag5 = true;
                        else
                            flag5 = false;
                        if(downloadservice3.updateDownload(cursor, k, flag, flag2, l1, flag5))
                            errCount++;
                    } else
                    {
                        DownloadService downloadservice2 = service;
                        boolean flag4;
                        if(errCount < AppConfig.maxDownloads)
                        	flag4 = true;
                        else
                            flag4 = false;
                        if(downloadservice2.addDownload(cursor, k, flag, flag2, l1, flag4))
                            errCount++;
                    }
                }
                // A stalled entry whose scan cannot run keeps the service alive and asks for a
                // scanner connection.
                if(service.isStalled(k) && (!service.scannerConnection.isConnected() || !service.scannerConnection.scanAndMark(cursor, k)))
                {
                    flag11 = true;
                    flag1 = true;
                }
                if(service.isDownloadActive(k))
                    flag11 = true;
                // A delay of 0 means the entry is due now. Positive delays compete for the
                // earliest wakeup.
                long l3 = service.getRetryDelay(k, l1);
                if(l3 == 0L)
                {
                    flag11 = true;
                } else
                if(l3 > 0L && l3 < l)
                    l = l3;
                k++;
                cursor.moveToNext();
                flag9 = cursor.isAfterLast();
            }
            service.notifier.refresh();
            // The scanner is kept connected only while some entry still needs a scan.
            if(flag1)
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
