/*
 * Scans a single path through its owner's scannerConnection. The connect callback requests the
 * scan, and the completion callback disconnects once that same path is reported. Exceptions from
 * scanFile are swallowed.
 */
package tallavik.banclk.bestcool.download;

import android.net.Uri;

class ScanClient implements android.media.MediaScannerConnection.MediaScannerConnectionClient
{
	final DownloadThread owner;
	final String path;
	
	ScanClient(DownloadThread owner,final String path)
	   {
	        this.owner = owner;
	        this.path = path;
	    }

	  public void onMediaScannerConnected()
	    {
	        try
	        {
	        	owner.scannerConnection.scanFile(path, null);
	        }
	        catch(Exception e)
	        {
	            return;
	        }
	    }

	public void onScanCompleted(String scannedPath, Uri uri)
    {
        if(scannedPath.equals(path))
        	owner.scannerConnection.disconnect();
    }
}
