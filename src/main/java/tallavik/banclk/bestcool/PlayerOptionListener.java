/*
 * Handles the two options of a player dialog. Option 0 sets the player's current bitmap as
 * wallpaper and shows a toast; option 1 opens ArtistInfos for the artist at player.position. Any
 * other index does nothing.
 */
package tallavik.banclk.bestcool;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import java.io.IOException;

class PlayerOptionListener implements DialogInterface.OnClickListener {

    final Player player;

    PlayerOptionListener(Player player) {

        this.player = player;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case 0:
                // 设置为墙纸
                if (player.currentBitmap != null) {
                    // An IOException only prints its stack trace, so no toast appears.
                    try {
                        player.setWallpaper(player.currentBitmap);
                        Toast.makeText(player, "success", 2000)
                                .show();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 1:
                // 进入艺人详细信息界面
                Intent intent = new Intent();
                intent.setClass(player,
                        ArtistInfos.class);
                // player.position must be a valid index into player.artists.
                intent.putExtra("artist",
                        player.artists[player.position]);
                player.startActivity(intent);

                break;

        }
    }
}
