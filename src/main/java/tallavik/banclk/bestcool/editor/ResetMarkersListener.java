/*
 * Resets the waveform zoom, then copies the waveform's marker positions, start position and frame
 * count back into the activity before it refreshes the zoom buttons and display.
 */
package tallavik.banclk.bestcool.editor;

import android.view.View;

class ResetMarkersListener implements android.view.View.OnClickListener {
	ResetMarkersListener(RingdroidEditActivity activity) {
        mActivity = activity;
    }
		
	@Override
	public void onClick(View view) {
		// Runs first so the getters below read the values after the reset.
		mActivity.waveform.resetZoom();
		mActivity.startMarkerPos = mActivity.waveform.getStartMarkerPos();
		mActivity.endMarkerPos = mActivity.waveform.getEndMarkerPos();
        mActivity.startPos = mActivity.waveform.getStartPos();
        mActivity.frames = mActivity.waveform.getFrames();
        mActivity.lastFrames = mActivity.frames;
        mActivity.updateZoomButtons();
        mActivity.updateDisplay();
	}
	
	final RingdroidEditActivity mActivity;
}
