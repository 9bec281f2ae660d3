/*
 * Pauses the LocalPlayService when the phone starts ringing or a call goes off hook, reacting to
 * phone-state broadcasts.
 */
package tallavik.banclk.bestcool.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

class CallAnswerReceiver extends BroadcastReceiver{
	
	final LocalPlayService service;
	
	CallAnswerReceiver(LocalPlayService aService) {
		service = aService;
	}

	

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Only the phone state action is handled. Ringing and off-hook calls pause, and idle changes
		// nothing.
		if(action.equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)){
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE); 
			// The call state is read from TelephonyManager when the broadcast arrives, not from
			// the intent's extras, and nothing in this receiver resumes playback after the call
			// ends.
			switch(tm.getCallState()){
			case TelephonyManager.CALL_STATE_IDLE:
				break;
			case TelephonyManager.CALL_STATE_RINGING:
				service.pause();
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				service.pause();
				break;
			}
			
			
		}
	}

}
