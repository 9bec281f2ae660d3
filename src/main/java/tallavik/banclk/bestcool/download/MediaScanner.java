/*
 * Connection to the system media scanner for the download service. Once connected, it starts the
 * service's worker pass. scanAndMark asks the scanner to index one download's file and, when given
 * a cursor, records the scan on that queue row.
 */
package tallavik.banclk.bestcool.download;

import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.os.IBinder;

class MediaScanner extends MediaScannerConnection
{
    final DownloadService service;

    public MediaScanner(DownloadService service, Context context)
    {
        super(context, null);
        this.service = service;
    }

    /**
     * Reads the entry at index in service.downloads, so the caller's index must match that list.
     * It always returns true. When cursor is null, the file is scanned but no row is written.
     */
    public boolean scanAndMark(Cursor cursor, int index)
    {
    	DownloadInfo downloadinfo = (DownloadInfo)service.downloads.get(index);
    	synchronized(this)
    	{
    		scanFile(downloadinfo.filePath, downloadinfo.mimeType);
    		if(cursor!=null)
        	{
    			ContentValues contentvalues = new ContentValues();
        		contentvalues.put("scaned", Integer.valueOf(1));
        		// Sets "scaned" on the row whose _id is under the cursor, in DownloadQueueContract's
        		// table.
        		service.getContentResolver().update(ContentUris.withAppendedId(tallavik.banclk.bestcool.download.DownloadQueueContract.CONTENT_URI, cursor.getLong(cursor.getColumnIndexOrThrow("_id"))), contentvalues, null, null);
        	}
        	return true;
    	}    	
    }

    public void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        service.startWorker();
    }

    public void onServiceDisconnected(ComponentName componentname)
    {
    }
}
