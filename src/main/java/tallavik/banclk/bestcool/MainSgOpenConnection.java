package tallavik.banclk.bestcool;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.view.View;

import tallavik.banclk.bestcool.service.ServiceBinder;

class MainSgOpenConnection implements ServiceConnection {

    final SgSearchReceiver receiver;

    MainSgOpenConnection(SgSearchReceiver receiver) {

        this.receiver = receiver;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // Once bound, hands the owner's stored song to the service.
        // ServiceBinder.service is set by now.
        ServiceBinder.service.openSong(receiver.owner.playUrl,
                receiver.owner.playTitle,
                receiver.owner.playArtist,
                receiver.owner.playAlbum,
                receiver.owner.lyricUrl);
        // The owner's play bar and the shared Main.sgFullLayout are shown only after the song is
        // opened.
        receiver.owner.sgProgress.setVisibility(View.VISIBLE);
        Main.sgFullLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }
}
