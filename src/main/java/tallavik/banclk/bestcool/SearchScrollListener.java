/*
 * Copies the result list's first visible row into Search.selectionIndex whenever scrolling comes
 * to rest, so the shared Search state keeps the latest settled position.
 */
package tallavik.banclk.bestcool;

import android.widget.AbsListView;

class SearchScrollListener implements AbsListView.OnScrollListener {
    final Search search;

    SearchScrollListener(Search search) {
        this.search = search;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // The first visible row is saved only once the list settles.
        if (scrollState == SCROLL_STATE_IDLE) {
            this.search.selectionIndex = this.search.resultList.getFirstVisiblePosition();
        }
    }

    /**
     * Runs on every scroll frame but records nothing; only the idle state updates selectionIndex.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
