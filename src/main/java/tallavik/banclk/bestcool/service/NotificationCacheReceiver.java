/*
 * When the list action arrives, deletes the service's cache file if it is empty or was last
 * modified more than a day ago. The file's size and times are logged either way.
 */
package tallavik.banclk.bestcool.service;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

class NotificationCacheReceiver extends BroadcastReceiver {

		final NotificationService service;
		
		NotificationCacheReceiver(NotificationService aService) {
			service = aService;
		}
	
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(action.equals("tallavik.banclk.bestcool.list")){
				 if(service.file.exists()){
					 	// The length is read before any deletion, so the size logged below is the
					 	// one from before deletion.
					 	long len = service.file.length();
					 	long date = service.file.lastModified();
					 	// INTERVAL_DAY is 86,400,000 ms. A file modified 25 hours earlier is
					 	// 90,000,000 ms old, which exceeds it, so the file is deleted.
					 	if((System.currentTimeMillis() - date) > AlarmManager.INTERVAL_DAY || service.file.length() == 0){
					 		service.file.delete();
					 	}
					 	Log.e("date", "" + date);
					 	Log.e("current", "" + System.currentTimeMillis());
					 	Log.e("size", "" + len);
				 }
			}
		}
	}
