package tallavik.banclk.bestcool.callback;

import java.util.List;

/**
 * Receives a song list load: its start, the parsed page (worker thread), progress and the list.
 */
public interface PlaylistCallback {
    void onListLoaded(List list);
    void onPageParsed();
    void onListLoadStarted();
    void onListLoadProgress();
}
