/*
 * Relays a message to the activity: arg1 becomes progressValue first, then obj, cast to
 * CharSequence, is passed to finishOpeningSoundFile.
 */
package tallavik.banclk.bestcool.editor;

import android.os.Handler;
import android.os.Message;

class MessageHandler extends Handler {
	MessageHandler(RingdroidEditActivity activity) {
		mActivity = activity;
	}
		
	@Override
	public void handleMessage(Message response) {
		CharSequence message = (CharSequence)response.obj;
        mActivity.progressValue = response.arg1;
        mActivity.finishOpeningSoundFile(message);
    }
	
	final RingdroidEditActivity mActivity; 
}
