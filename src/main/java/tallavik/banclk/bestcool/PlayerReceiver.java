/*
 * Feeds playback broadcasts into the Player screen. Duration and current-time broadcasts update
 * the seek bar and the two time labels, so the bar's max and progress share the same units. An
 * update broadcast records the new position and restarts the music service with the player's track
 * arrays. Each broadcast must carry extras holding its int value.
 */
package tallavik.banclk.bestcool;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import tallavik.banclk.bestcool.util.StorageUtils;

class PlayerReceiver extends
        BroadcastReceiver {

    final Player player;

    PlayerReceiver(Player player) {

        this.player = player;
    }


    @Override
    public void onReceive(Context context,
                          Intent intent) {

        String action_string = intent
                .getAction();
        if (action_string
                .equals("tallavik.banclk.bestcool.duration")) {
            player.duration = intent
                    .getExtras().getInt(
                            "duration");
            // Setting the max lets later current-time values map onto the bar; for example, a
            // duration of 200000 with a currentTime of 50000 draws a quarter-full bar.
            player.seekBar
                    .setMax(player.duration);

            player.totalTimeView
                    .setText(StorageUtils
                            .formatDuration(
                                    player.duration));
        }

        if (action_string
                .equals("tallavik.banclk.bestcool.current")) {
            player.currentTime = intent
                    .getExtras().getInt(
                            "currentTime");

            player.seekBar
                    .setProgress(player.currentTime);
            player.currentTimeView
                    .setText(StorageUtils
                            .formatDuration(
                                    player.currentTime));

        }
        if (action_string
                .equals("tallavik.banclk.bestcool.update")) {
            player.position = intent
                    .getExtras().getInt(
                            "position");
            // The intent carries the four track arrays and the new position, with op set to 1, and
            // is addressed by the MUSIC_SERVICE action.
            Intent playIntent = new Intent();
            playIntent.putExtra("mIds",
                    player.ids);
            playIntent.putExtra("mTitles",
                    player.titles);
            playIntent.putExtra("mArtists",
                    player.artists);
            playIntent
                    .putExtra("mAlbums",
                            player.albums);
            playIntent
                    .setAction("tallavik.banclk.bestcool.MUSIC_SERVICE");
            playIntent.putExtra("position",
                    player.position);
            playIntent.putExtra("op", 1);
            player.startService(playIntent);
        }
    }

}
