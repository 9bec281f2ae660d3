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
		// Only the ANSWER action is handled. Ringing pauses, off-hook calls play, and idle changes
		// nothing.
		if(action.equals("android.intent.action.ANSWER")){
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE); 
			switch(tm.getCallState()){
			case TelephonyManager.CALL_STATE_IDLE:
				break;
			case TelephonyManager.CALL_STATE_RINGING:
				service.pause();
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				service.play();
				break;
			}
			
			
		}
	}

}
