/*
 * Sets the start marker from the current playback position plus offset while playing; unlike the
 * end marker, playback keeps going, and a click when stopped does nothing.
 */
package tallavik.banclk.bestcool.editor;

import android.view.View;

class MarkStartClickListener implements android.view.View.OnClickListener {
	MarkStartClickListener(RingdroidEditActivity activity){
		mActivity = activity;
	}
		
	@Override
	public void onClick(View view) {
		if (mActivity.playing) {
            mActivity.startMarkerPos = mActivity.waveform.millisecsToPosition(
            		mActivity.player.getCurrentPosition() + mActivity.offset);
            mActivity.updateDisplay();
        }
	}
	
	final RingdroidEditActivity mActivity;
}
