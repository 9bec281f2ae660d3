package tallavik.banclk.bestcool;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.view.View;

import tallavik.banclk.bestcool.service.ServiceBinder;

class MainSgOpenConnection implements ServiceConnection {

    final SgSearchReceiver activity;

    MainSgOpenConnection(SgSearchReceiver activity) {

        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        activity.owner.getIntent()
                .getExtras();
        // Once bound, hands the owner's stored song to the service.
        // ServiceBinder.service is set by now.
        ServiceBinder.service.openSong(activity.owner.playUrl,
                activity.owner.playTitle,
                activity.owner.playArtist,
                activity.owner.playAlbum,
                activity.owner.lyricUrl);
        // The owner's play bar and the shared Main.sgFullLayout are shown only after the song is
        // opened.
        activity.owner.sgProgress.setVisibility(View.VISIBLE);
        Main.sgFullLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }
}
