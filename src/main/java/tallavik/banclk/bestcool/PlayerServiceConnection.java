package tallavik.banclk.bestcool;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.view.View;

import tallavik.banclk.bestcool.service.MusicUtils;

class PlayerServiceConnection implements ServiceConnection {

    final SgSearchReceiver activity;

    PlayerServiceConnection(SgSearchReceiver activity) {

        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        activity.owner.getIntent()
                .getExtras();
        // Once bound, hands the owner's stored list and start position to the service.
        // MusicUtils.service must be set by now.
        MusicUtils.service.openList(activity.owner.playIds,
                activity.owner.playTitles,
                activity.owner.playArtists,
                activity.owner.playAlbums,
                activity.owner.playPosition);
        // The owner's play bar and the shared Main.nowPlayingBar are shown only after the list is
        // opened.
        activity.owner.playBar.setVisibility(View.VISIBLE);
        Main.nowPlayingBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }
}
