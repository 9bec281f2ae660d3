/*
 * Reacts to the streaming service's status broadcasts for NetPlayer's search playback. Each
 * failure action, including streaming playback-complete, also unregisters songReceiver, with the
 * exception swallowed. Preload complete plays the song fields already stored on NetPlayer. It then
 * drops into the last branch along with any unmatched action, and that branch binds the service,
 * registers progressReceiver and starts the progress loop.
 */
package tallavik.banclk.bestcool;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import tallavik.banclk.bestcool.service.PlaybackService;

/**
 * Handles load, URL, MediaPlayer and completion broadcasts for NetPlayer. Error cases stop the
 * service, unbind and hide the progress bar.
 */
class NetPlayerSsStateReceiver extends BroadcastReceiver {

    final NetPlayer player;

    NetPlayerSsStateReceiver(NetPlayer player) {
        this.player = player;
    }

    @Override
    public void onReceive(Context context, Intent message) {
        String action = message.getAction();
        // The action picks the branch. Each string must match the sending broadcast exactly,
        // separators included.
        if (action.equals("tallavik.banclk.bestcoolstreaming_.loaderror")) {
            Toast msg = Toast.makeText(this.player, "Link failed",
                    Toast.LENGTH_LONG);
            if (PlaybackService.instance != null) {
                PlaybackService.instance.stop();
                // stopSelf together with the unbind below lets the service end, since a bound
                // service keeps running until its clients unbind.
                PlaybackService.instance.stopSelf();
            }
            msg.show();
            Log.e(getClass().getName(), "about to quit 4");
            PlaybackService.unbindService(this.player);
            // On failure, the progress bar is the only view changed. The play and pause buttons
            // are left as they were.
            this.player.progressBar.setVisibility(View.GONE);
            try {
                // unregisterReceiver throws if the receiver is not registered. Swallowing it lets
                // repeated error broadcasts pass.
                this.player.unregisterReceiver(this.player.songReceiver);
            } catch (Exception e) {
            }
        } else if (action.equals("tallavik.banclk.bestcool.URL_ERROR")) {
            Toast msg = Toast.makeText(this.player, "URL failed",
                    Toast.LENGTH_LONG);
            if (PlaybackService.instance != null) {
                PlaybackService.instance.stop();
                PlaybackService.instance.stopSelf();
            }
            PlaybackService.unbindService(this.player);
            this.player.progressBar.setVisibility(View.GONE);
            msg.show();
            Log.e(getClass().getName(), "about to quit 5");
            try {
                this.player.unregisterReceiver(this.player.songReceiver);
            } catch (Exception e) {
            }
        } else if (action.equals("tallavik.banclk.bestcoolstreaming_playbackcomplete")) {
            // Streaming playback-complete is treated as a failure here, so the toast reports that
            // the stream could not play.
            if (PlaybackService.instance != null) {
                PlaybackService.instance.stop();
                PlaybackService.instance.stopSelf();
            }
            Toast.makeText(this.player,
                    "Failed to play the requested stream.", Toast.LENGTH_SHORT).show();
            Log.e(getClass().getName(), "about to quit 6");
            PlaybackService.unbindService(this.player);
            this.player.progressBar.setVisibility(View.GONE);
            try {
                this.player.unregisterReceiver(this.player.songReceiver);
            } catch (Exception e) {
            }
        } else {
            // This if is not part of the chain below, so preload complete also falls through to
            // the final else and starts the progress loop.
            if (action.equals("tallavik.banclk.bestcoolstreaming_.preloadcomplete")) {
                // Stops any current track before starting this one, so two streams never overlap.
                if (PlaybackService.instance != null && PlaybackService.instance.isPlaying()) {
                    PlaybackService.instance.stop();
                }
                // With no service instance, play is skipped, but the buttons below still switch to
                // the playing state.
                if (PlaybackService.instance != null) {
                    PlaybackService.instance.play(this.player.songTitle, this.player.songArtist,
                            this.player.songAlbum, this.player.songUrl);
                }
                this.player.progressBar.setVisibility(View.GONE);
                this.player.playButton.setVisibility(View.GONE);
                this.player.pauseButton.setVisibility(View.VISIBLE);
            }
            if (action.equals("tallavik.banclk.bestcool.MEDIAPLAYER_ERROR_")) {
                if (PlaybackService.instance != null) {
                    PlaybackService.instance.stop();
                    PlaybackService.instance.stopSelf();
                }
                Toast.makeText(this.player,
                        "Error initializing the MediaPlayer", Toast.LENGTH_SHORT).show();
                Log.e(getClass().getName(), "about to quit 7");
                PlaybackService.unbindService(this.player);
                try {
                    this.player.unregisterReceiver(this.player.songReceiver);
                } catch (Exception e) {
                }
                this.player.progressBar.setVisibility(View.GONE);
            } else if (action.equals("tallavik.banclk.bestcool.ERROR_UPDATE_LOAD")) {
                if (PlaybackService.instance != null) {
                    PlaybackService.instance.stop();
                    PlaybackService.instance.stopSelf();
                }
                Toast.makeText(this.player,
                        "Error updating to newly loaded content.", Toast.LENGTH_SHORT).show();
                Log.e(getClass().getName(), "about to quit 8");
                PlaybackService.unbindService(this.player);
                this.player.progressBar.setVisibility(View.GONE);
                try {
                    this.player.unregisterReceiver(this.player.songReceiver);
                } catch (Exception e) {
                }
            } else {
            // searchPaused is cleared first. If the bind fails, message 2 to progressHandler is
            // the only signal of it.
            this.player.searchPaused = false;
            // When binding fails, message 2 goes to progressHandler in place of the bind callback.
            if (!PlaybackService.bindService(this.player, this.player.progressConnection)) {
                this.player.progressHandler.sendEmptyMessage(2);
            }
            // Each pass through this branch registers progressReceiver again with the same four
            // actions.
            IntentFilter progressFilter = new IntentFilter();
            progressFilter.addAction("tallavik.banclk.bestcoolstreaming_.playprogress");
            progressFilter.addAction("tallavik.banclk.bestcoolstreaming_metachanged");
            progressFilter.addAction("tallavik.banclk.bestcoolstreaming_playbackcomplete");
            progressFilter.addAction("tallavik.banclk.bestcoolstreaming_.loadingdata");
            this.player.registerReceiver(this.player.progressReceiver, new IntentFilter(progressFilter));
            this.player.updateSearchDuration();
            // The same pair of calls that NetPlayerSsProgressHandler repeats for message 1 starts
            // the loop here.
            long next = this.player.updateSearchProgress();
            this.player.scheduleProgress(next);
            }
        }
    }
}
