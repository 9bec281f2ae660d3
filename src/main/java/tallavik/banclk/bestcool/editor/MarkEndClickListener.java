/*
 * Sets the end marker from the playback position while playing, then pauses; a click when not
 * playing does nothing.
 */
package tallavik.banclk.bestcool.editor;

import android.view.View;

class MarkEndClickListener implements android.view.View.OnClickListener{
	MarkEndClickListener(RingdroidEditActivity activity) {
        mActivity = activity;
    }
	
	@Override
	public void onClick(View view) {
		 if (mActivity.playing) {
             // Adds offset to the player position before converting milliseconds to a waveform
             // position.
             mActivity.endMarkerPos = mActivity.waveform.millisecsToPosition(
            		 mActivity.player.getCurrentPosition() + mActivity.offset);
             mActivity.updateDisplay();
             mActivity.handlePause();
         }
	}
	 
	final RingdroidEditActivity mActivity;
}
