package tallavik.banclk.bestcool.callback;

import tallavik.banclk.bestcool.bean.Playlist;
import tallavik.banclk.bestcool.bean.TextPair;

/**
 * Receives a song search's start, each song found, the page links and the end of the search.
 */
public interface ItemCallback {
    void onPageLinksFound(TextPair links);
    void onPlaylistReady(Playlist playlist);
    void onSearchFinished(boolean failed);
    void onSearchStarted();
}
