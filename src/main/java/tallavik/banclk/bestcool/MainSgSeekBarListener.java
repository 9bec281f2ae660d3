/*
 * Turns user moves of the sg seek bar into throttled seeks on the playback service, sharing
 * sgPosition, sgTracking and sgLastSeekTime with Main.
 */
package tallavik.banclk.bestcool;

import android.os.SystemClock;
import android.widget.SeekBar;

import tallavik.banclk.bestcool.service.ServiceBinder;

class MainSgSeekBarListener implements SeekBar.OnSeekBarChangeListener {

    final Main owner;

    MainSgSeekBarListener(Main parent) {
        owner = parent;
    }

    public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
        if (fromuser && (ServiceBinder.service != null)) {
            long now = SystemClock.elapsedRealtime();
            // sgLastSeekTime holds the time of the last seek; one seek per 250 ms.
            if (now - owner.sgLastSeekTime > 250L) {
                owner.sgLastSeekTime = now;
                // Per-mille of sgDuration, the bar's max is 1000.
                owner.sgPosition = owner.sgDuration * progress / 1000L;
                ServiceBinder.service.seekTo(owner.sgPosition);
                if (!owner.sgTracking) {
                    owner.refreshSgProgress();
                    // Setting -1 clears the position after one refresh when not dragging; during a
                    // drag onStopTrackingTouch clears it instead.
                    owner.sgPosition = -1L;
                }
            }
        }
    }

    public void onStartTrackingTouch(SeekBar seekbar) {
        // Zero lets the first move of a drag seek at once.
        owner.sgLastSeekTime = 0L;
        owner.sgTracking = true;
    }

    public void onStopTrackingTouch(SeekBar seekbar) {
        owner.sgPosition = -1L;
        owner.sgTracking = false;
    }
}
