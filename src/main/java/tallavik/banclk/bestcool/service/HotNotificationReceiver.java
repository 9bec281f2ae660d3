/*
 * Holds a HotNotificationService and, for each broadcast it receives, checks whether the action is
 * the list action.
 */
package tallavik.banclk.bestcool.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class HotNotificationReceiver extends BroadcastReceiver {
		final HotNotificationService service;
		
		HotNotificationReceiver(HotNotificationService aService) {
			service = aService;
		}
	
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(action.equals("tallavik.banclk.bestcool.list")){
			}
		}
	}
