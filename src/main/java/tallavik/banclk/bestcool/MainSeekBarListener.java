package tallavik.banclk.bestcool;

import android.os.SystemClock;
import android.util.Log;
import android.widget.SeekBar;

import tallavik.banclk.bestcool.service.PlaybackService;

class MainSeekBarListener implements SeekBar.OnSeekBarChangeListener {

    final Main owner;

    MainSeekBarListener(Main parent) {
        owner = parent;
    }

    public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
        if (fromuser && (PlaybackService.service != null)) {
            long now = SystemClock.elapsedRealtime();
            // Seeks at most once per 250 ms while dragging. onStartTrackingTouch zeroes
            // lastSeekEventTime so the first move seeks at once.
            if (now - owner.lastSeekEventTime > 250) {
                owner.lastSeekEventTime = now;
                // Progress is read as a percentage: duration 200000 at progress 25 gives 50000.
                owner.posOverride = owner.duration * progress / 100;
                PlaybackService.service.seek((int)owner.posOverride);
                // During a touch drag posOverride stays set until onStopTrackingTouch. For other
                // user changes it is cleared right after one refresh.
                if (!owner.fromTouch) {
                    owner.updateSearchProgress();
                    owner.posOverride = -1;
                }
            }
            Log.e("mDuration", owner.duration + "");
            Log.e("mPosOverride", owner.posOverride + "");
        }
    }

    public void onStartTrackingTouch(SeekBar seekbar) {
        owner.lastSeekEventTime = 0L;
        owner.fromTouch = true;
    }

    public void onStopTrackingTouch(SeekBar seekbar) {
        owner.posOverride = -1L;
        owner.fromTouch = false;
    }
}
