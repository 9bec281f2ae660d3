package tallavik.banclk.bestcool;

import android.os.SystemClock;
import android.util.Log;
import android.widget.SeekBar;

import tallavik.banclk.bestcool.service.PlaybackService;

class MainSsSeekBarListener implements SeekBar.OnSeekBarChangeListener {

    final Main owner;

    MainSsSeekBarListener(Main parent) {
        owner = parent;
    }

    public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
        if (fromuser && (PlaybackService.instance != null)) {
            long now = SystemClock.elapsedRealtime();
            // Seeks at most once per 250 ms while dragging. onStartTrackingTouch zeroes
            // ssLastSeekTime so the first move seeks at once.
            if (now - owner.ssLastSeekTime > 250) {
                owner.ssLastSeekTime = now;
                // Progress is read as a percentage: duration 200000 at progress 25 gives 50000.
                owner.ssPosition = owner.ssDuration * progress / 100;
                PlaybackService.instance.seekTo((int)owner.ssPosition);
                // During a touch drag ssPosition stays set until onStopTrackingTouch. For other
                // user changes it is cleared right after one refresh.
                if (!owner.ssTracking) {
                    owner.refreshSsProgress();
                    owner.ssPosition = -1;
                }
            }
            Log.e("mDuration", owner.ssDuration + "");
            Log.e("mPosOverride", owner.ssPosition + "");
        }
    }

    public void onStartTrackingTouch(SeekBar seekbar) {
        owner.ssLastSeekTime = 0L;
        owner.ssTracking = true;
    }

    public void onStopTrackingTouch(SeekBar seekbar) {
        owner.ssPosition = -1L;
        owner.ssTracking = false;
    }
}
