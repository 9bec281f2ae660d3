/*
 * View holder for a SearchExpandableAdapter song row that keeps its artist, album and title text
 * views.
 */
package tallavik.banclk.bestcool.adapter;

import android.widget.TextView;

class SongHolder {
    final SearchExpandableAdapter owner;
    TextView artistView;
    TextView albumView;
    TextView titleView;

    SongHolder(SearchExpandableAdapter adapter) {
        this.owner = adapter;
    }
}
