/*
 * Starts the download service's worker on every content change, with callbacks delivered through a
 * Handler bound to the Looper of the constructing thread.
 */
package tallavik.banclk.bestcool.download;

import android.database.ContentObserver;
import android.os.Handler;

class DownloadObserver extends ContentObserver
{
	 final DownloadService service;
	
	 public DownloadObserver(DownloadService service)
	    {
		 super(new Handler());
	        this.service = service;
	    }

	    public void onChange(boolean flag)
	    {
	        service.startWorker();
	    }
}
