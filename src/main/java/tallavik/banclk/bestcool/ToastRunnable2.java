package tallavik.banclk.bestcool;

import android.widget.Toast;

/**
 * Holds the text so the short toast is shown on whatever thread runs this Runnable.
 */
class ToastRunnable2 implements Runnable {

    final ArtistInfos infos;
    final String text;

    ToastRunnable2(ArtistInfos parent, String s) {
        infos = parent;
        text = s;
    }

    public void run() {
        Toast.makeText(infos, text, 0).show();
    }
}
