/*
 * Turns user drags on NetPlayer's song seek bar into seeks on ServiceBinder.service, sharing
 * sgLastSeekTime, sgPosition and sgTracking with the player. While a touch drag is under way,
 * sgPosition keeps the last seek target, and it is cleared to -1 when the drag ends.
 */
package tallavik.banclk.bestcool;

import android.os.SystemClock;
import android.widget.SeekBar;

import tallavik.banclk.bestcool.service.ServiceBinder;

class NetPlayerSgSeekBarListener implements SeekBar.OnSeekBarChangeListener {

    final NetPlayer player;

    NetPlayerSgSeekBarListener(NetPlayer parent) {
        player = parent;
    }

    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        if (fromUser && (ServiceBinder.service != null)) {
            long now = SystemClock.elapsedRealtime();
            // sgLastSeekTime holds the time of the last seek. Seeks are
            // limited to one per 250 ms.
            if (now - player.sgLastSeekTime > 250L) {
                player.sgLastSeekTime = now;
                // progress is read as per-mille: duration 200000 at progress 250 gives 50000.
                player.sgPosition = player.sgDuration * progress / 1000L;
                ServiceBinder.service.seekTo(player.sgPosition);
                // Outside a touch drag, the display is refreshed right away and the target is
                // cleared to -1.
                if (!player.sgTracking) {
                    player.updateSgProgress();
                    player.sgPosition = -1L;
                }
            }
        }
    }

    public void onStartTrackingTouch(SeekBar seekbar) {
        // Resetting to zero lets the first move of a drag pass the throttle.
        player.sgLastSeekTime = 0L;
        player.sgTracking = true;
    }

    public void onStopTrackingTouch(SeekBar seekbar) {
        player.sgPosition = -1L;
        player.sgTracking = false;
    }
}
