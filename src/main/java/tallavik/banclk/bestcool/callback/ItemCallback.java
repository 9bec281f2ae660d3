package tallavik.banclk.bestcool.callback;

import tallavik.banclk.bestcool.bean.Playlist;
import tallavik.banclk.bestcool.bean.TextPair;

/**
 * Receives song selection, a ready playlist, toggle changes and finish events.
 */
public interface ItemCallback {
    void onSongSelected(TextPair text);
    void onPlaylistReady(Playlist playlist);
    void onToggle(boolean state);
    void onFinish();
}
