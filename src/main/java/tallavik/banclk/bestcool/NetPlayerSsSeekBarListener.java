/*
 * Drives PlaybackService from a seek bar through shared NetPlayer fields. A touch start resets the
 * seek timestamp and sets searchTracking, moves made by the user are turned into throttled seeks,
 * and a touch end clears searchPosition to -1 and resets searchTracking.
 */
package tallavik.banclk.bestcool;

import android.os.SystemClock;
import android.util.Log;
import android.widget.SeekBar;

import tallavik.banclk.bestcool.service.PlaybackService;

/**
 * Seeks playback as the user drags. searchLastSeekTime holds the time of the last seek.
 */
class NetPlayerSsSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final NetPlayer player;

    NetPlayerSsSeekBarListener(NetPlayer player) {
        this.player = player;
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
        // Progress set by code (fromuser false) and a missing service instance are both ignored.
        if (fromuser && PlaybackService.instance != null) {
            long now = SystemClock.elapsedRealtime();
            // seek at most every 250 ms while dragging
            if (now - this.player.searchLastSeekTime > 250) {
                this.player.searchLastSeekTime = now;
                // Progress is a percentage of searchDuration. For example, 40 × 180000 / 100 gives
                // 72000 ms.
                this.player.searchPosition = (progress * this.player.searchDuration) / 100;
                PlaybackService.instance.seekTo((int) this.player.searchPosition);
                // During a drag, searchPosition keeps the seek target. Outside a drag, the
                // progress display is refreshed at once and the target is cleared to -1.
                if (!this.player.searchTracking) {
                    this.player.updateSearchProgress();
                    this.player.searchPosition = -1;
                }
            }
            Log.e("mDuration", "" + this.player.searchDuration);
            Log.e("mPosOverride", "" + this.player.searchPosition);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
        // Zeroing the timestamp lets the first move of a new drag seek at once instead of waiting
        // out the 250 ms gap.
        this.player.searchLastSeekTime = 0;
        this.player.searchTracking = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
        this.player.searchPosition = -1;
        this.player.searchTracking = false;
    }
}
