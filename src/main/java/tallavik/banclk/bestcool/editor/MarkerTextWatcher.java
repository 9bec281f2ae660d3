/*
 * Keeps the start and end markers in step with their text fields: after an edit in a focused
 * field, the typed seconds become that marker's waveform position and the display is redrawn.
 */
package tallavik.banclk.bestcool.editor;

import android.text.Editable;
import android.text.TextWatcher;

class MarkerTextWatcher implements TextWatcher {
	MarkerTextWatcher(RingdroidEditActivity activity){
	        mActivity = activity;
	}

	@Override
	public void afterTextChanged(Editable s) {
        // When the focused start or end text field changes, move the
        // matching marker to the entered time in seconds.
        if (mActivity.startText.hasFocus() && s == mActivity.startText.getText()) {
            // typing names the field being edited while updateDisplay runs, and it is cleared
            // afterwards even when parsing fails.
            mActivity.typing = mActivity.startText;
            try {
            	// Text that is not a number, such as an empty field, throws here and leaves the
            	// marker and display unchanged.
            	mActivity.startMarkerPos = mActivity.waveform.secondsToPosition(
                        Double.parseDouble(mActivity.startText.getText().toString()));
                mActivity.updateDisplay();
            } catch (NumberFormatException e) {
            }
            mActivity.typing = null;
        }

        // The identity test against the field's own Editable means only edits to that field move
        // its marker.
        if (mActivity.endText.hasFocus() && s == mActivity.endText.getText()) {
            mActivity.typing = mActivity.endText;
            try {
                mActivity.endMarkerPos = mActivity.waveform.secondsToPosition(
                		Double.parseDouble(mActivity.endText.getText().toString()));
                mActivity.updateDisplay();
            } catch (NumberFormatException e) {
            }
            mActivity.typing = null;
        }
    }
    
    @Override
    public void beforeTextChanged(CharSequence s,
            int start, int count, int after) {
        // Not used.
    }
    
    @Override
    public void onTextChanged(CharSequence s,
            int start, int before, int count) {
        // Not used.
    }
    
    final RingdroidEditActivity mActivity;
}
