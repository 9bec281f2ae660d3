/*
 * Handles the rewind button: while playing it seeks five seconds back, never below minPos, and
 * otherwise it focuses the button and passes it to handleFocus.
 */
package tallavik.banclk.bestcool.editor;

import android.view.View;

class RewindClickListener implements android.view.View.OnClickListener {
	RewindClickListener(RingdroidEditActivity activity) {
        mActivity = activity;
    }
	
	@Override
	public void onClick(View view) {
		 if (mActivity.playing) {
             int newPos = mActivity.player.getCurrentPosition() - 5000;
             // For example, at 3000 ms the target -2000 is raised to minPos.
             if (newPos < mActivity.minPos) newPos = mActivity.minPos;
             mActivity.player.seekTo(newPos);
         } else {
             mActivity.rewindButton.requestFocus();
             mActivity.handleFocus(mActivity.rewindButton);
         }
	}
	 
	final RingdroidEditActivity mActivity;
}
