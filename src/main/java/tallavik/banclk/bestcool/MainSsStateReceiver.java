/*
 * Reacts to streaming status broadcasts for Main's ss player. Load, URL, playback-complete,
 * MediaPlayer and update-load errors all tear down alike: stop the progress loop, stop
 * PlaybackService if present, unbind it, unregister statusReceiver and hide the progress view and
 * the ss full layout. Preload complete starts playback from Main's play fields, and every action
 * outside the error and completion cases, preload complete included, shows the layout, binds the
 * service and restarts the progress loop. Each branch uses ssHandler and Main's views directly, so
 * they must exist before any broadcast arrives.
 */
package tallavik.banclk.bestcool;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import tallavik.banclk.bestcool.service.PlaybackService;

class MainSsStateReceiver extends BroadcastReceiver {

    final Main owner;

    MainSsStateReceiver(Main parent) {
        owner = parent;
    }

    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals("tallavik.banclk.bestcoolstreaming_.loaderror")) {
            // Removing pending message 1 ends the self-rescheduling loop in MainSsProgressHandler,
            // so no further refresh runs against the stopped service.
            owner.ssHandler.removeMessages(1);
            Toast toast = Toast.makeText(owner, "Link failed", Toast.LENGTH_LONG);
            if (PlaybackService.instance != null)
                PlaybackService.instance.stop();
            toast.show();
            Log.e(getClass().getName(), "about to quit 4");
            PlaybackService.unbindService(owner);
            owner.ssProgress.setVisibility(View.GONE);
            try {
                // Wrapped because unregisterReceiver throws IllegalArgumentException when
                // statusReceiver is not registered, for example after an earlier error branch
                // already removed it.
                owner.unregisterReceiver(owner.statusReceiver);
            } catch (Exception ignored) {
            }
            Main.ssFullLayout.setVisibility(View.GONE);
        } else if (action.equals("tallavik.banclk.bestcool.URL_ERROR")) {
            owner.ssHandler.removeMessages(1);
            Toast toast = Toast.makeText(owner, "URL failed", Toast.LENGTH_LONG);
            if (PlaybackService.instance != null)
                PlaybackService.instance.stop();
            PlaybackService.unbindService(owner);
            owner.ssProgress.setVisibility(View.GONE);
            toast.show();
            Log.e(getClass().getName(), "about to quit 5");
            try {
                owner.unregisterReceiver(owner.statusReceiver);
            } catch (Exception ignored) {
            }
            Main.ssFullLayout.setVisibility(View.GONE);
        } else if (action.equals("tallavik.banclk.bestcoolstreaming_playbackcomplete")) {
            owner.ssHandler.removeMessages(1);
            if (PlaybackService.instance != null)
                PlaybackService.instance.stop();
            Toast.makeText(owner, "Play finished.", Toast.LENGTH_SHORT).show();
            Log.e(getClass().getName(), "about to quit 6");
            PlaybackService.unbindService(owner);
            owner.ssProgress.setVisibility(View.GONE);
            Main.ssFullLayout.setVisibility(View.GONE);
            try {
                owner.unregisterReceiver(owner.statusReceiver);
            } catch (Exception ignored) {
            }
        } else {
            // This is not chained to the checks below. Preload complete also reaches the final
            // else, so the layout hidden here is shown again and the progress
            // loop starts.
            if (action.equals("tallavik.banclk.bestcoolstreaming_.preloadcomplete")) {
                // Any current playback is stopped first so play starts the new song from
                // playTitle, playArtist, playAlbum and playUrl, which SsSearchReceiver fills from
                // its broadcast.
                if ((PlaybackService.instance != null) && (PlaybackService.instance.isPlaying()))
                    PlaybackService.instance.stop();
                if (PlaybackService.instance != null)
                    PlaybackService.instance.play(owner.playTitle, owner.playArtist, owner.playAlbum, owner.playUrl);
                owner.ssProgress.setVisibility(View.GONE);
                owner.ssPlayButton.setVisibility(View.GONE);
                owner.ssPauseButton.setVisibility(View.VISIBLE);
                Main.ssFullLayout.setVisibility(View.GONE);
            }
            if (action.equals("tallavik.banclk.bestcool.MEDIAPLAYER_ERROR_")) {
                owner.ssHandler.removeMessages(1);
                if (PlaybackService.instance != null)
                    PlaybackService.instance.stop();
                Toast.makeText(owner, "Error initializing the MediaPlayer", Toast.LENGTH_SHORT).show();
                Log.e(getClass().getName(), "about to quit 7");
                PlaybackService.unbindService(owner);
                try {
                    owner.unregisterReceiver(owner.statusReceiver);
                } catch (Exception ignored) {
                }
                owner.ssProgress.setVisibility(View.GONE);
                Main.ssFullLayout.setVisibility(View.GONE);
            } else if (action.equals("tallavik.banclk.bestcool.ERROR_UPDATE_LOAD")) {
                owner.ssHandler.removeMessages(1);
                if (PlaybackService.instance != null)
                    PlaybackService.instance.stop();
                Toast.makeText(owner, "Error updating to newly loaded content.", Toast.LENGTH_SHORT).show();
                Log.e(getClass().getName(), "about to quit 8");
                PlaybackService.unbindService(owner);
                owner.ssProgress.setVisibility(View.GONE);
                try {
                    owner.unregisterReceiver(owner.statusReceiver);
                } catch (Exception ignored) {
                }
                Main.ssFullLayout.setVisibility(View.GONE);
            } else {
                // Catch-all path: shows the player, clears paused and starts the progress loop at
                // once.
                Main.ssFullLayout.setVisibility(View.VISIBLE);
                owner.ssProgress.setVisibility(View.GONE);
                owner.paused = false;
                // When the bind fails, message 2 makes MainSsProgressHandler set paused back to
                // true, undoing the line above once the message is handled.
                if (!PlaybackService.bindService(owner, owner.ssConnection))
                    owner.ssHandler.sendEmptyMessage(2);
                owner.updateSsDuration();
                // Refreshes once now and schedules the next tick from the returned delay,
                // restarting the loop that message 1 then keeps going.
                owner.scheduleSsProgress(owner.refreshSsProgress());
            }
        }
    }
}
