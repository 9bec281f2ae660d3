package tallavik.banclk.bestcool.adapter;

import android.widget.TextView;

/**
 * View holder for a result row of SearchExpandableAdapter.
 */
class ResultHolder {
    final SearchExpandableAdapter owner;
    TextView titleView;
    TextView artistView;

    ResultHolder(SearchExpandableAdapter adapter) {
        this.owner = adapter;
    }
}
