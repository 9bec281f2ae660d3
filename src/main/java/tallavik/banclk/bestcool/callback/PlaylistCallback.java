package tallavik.banclk.bestcool.callback;

import java.util.List;

/**
 * Receives a loaded list, plus requests to refresh or move between entries.
 */
public interface PlaylistCallback {
    void onListLoaded(List list);
    void onRefresh();
    void onNext();
    void onPrevious();
}
