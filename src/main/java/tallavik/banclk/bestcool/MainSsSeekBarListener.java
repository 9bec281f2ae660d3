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
            // ssPosition so the first move seeks at once.
            if (now - owner.ssPosition > 250) {
                owner.ssPosition = now;
                // Progress is read as a percentage: duration 200000 at progress 25 gives 50000.
                owner.position = owner.ssDuration * progress / 100;
                PlaybackService.instance.seekTo((int)owner.position);
                // During a touch drag position stays set until onStopTrackingTouch. For other
                // user changes it is cleared right after one refresh.
                if (!owner.ssBound) {
                    owner.refreshSsProgress();
                    owner.position = -1;
                }
            }
            Log.e("mDuration", owner.ssDuration + "");
            Log.e("mPosOverride", owner.position + "");
        }
    }

    public void onStartTrackingTouch(SeekBar seekbar) {
        owner.ssPosition = 0L;
        owner.ssBound = true;
    }

    public void onStopTrackingTouch(SeekBar seekbar) {
        owner.position = -1L;
        owner.ssBound = false;
    }
}
