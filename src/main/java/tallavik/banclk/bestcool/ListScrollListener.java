/*
 * Writes LocalAct's scrollPosition from its listView each time scrolling comes to rest; onScroll
 * does nothing.
 */
package tallavik.banclk.bestcool;

import android.widget.AbsListView;

class ListScrollListener implements AbsListView.OnScrollListener {
    final LocalAct activity;

    ListScrollListener(LocalAct activity) {
        this.activity = activity;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // The first visible row is saved only once the list settles.
        if (scrollState == SCROLL_STATE_IDLE) {
            // It reads activity.listView rather than the view argument, so the stored value is
            // only right when the listener is attached to that same list.
            this.activity.scrollPosition = this.activity.listView.getFirstVisiblePosition();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
