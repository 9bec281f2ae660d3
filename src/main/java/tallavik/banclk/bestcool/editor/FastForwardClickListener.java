/*
 * Handles the fast-forward button for RingdroidEditActivity: while playing it seeks five seconds
 * ahead, and otherwise it focuses the button and hands it to handleFocus.
 */
package tallavik.banclk.bestcool.editor;

import android.view.View;

class FastForwardClickListener implements android.view.View.OnClickListener {
	FastForwardClickListener(RingdroidEditActivity activity) {
        mActivity = activity;
    }
	
	@Override
	public void onClick(View view) {
		if (mActivity.playing) {
            int newPos = mActivity.player.getCurrentPosition() + 5000;
            // Clamps the target, e.g. at 58000 ms with maxPos 60000 the target 63000 becomes
            // 60000.
            if (newPos > mActivity.maxPos) newPos = mActivity.maxPos;
            mActivity.player.seekTo(newPos);
        } else {
            mActivity.fastForwardButton.requestFocus();
            mActivity.handleFocus(mActivity.fastForwardButton);
        }
	}
	
	final RingdroidEditActivity mActivity;

}
