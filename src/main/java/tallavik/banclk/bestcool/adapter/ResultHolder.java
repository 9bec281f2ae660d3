/*
 * View holder for a SearchExpandableAdapter row that keeps its size and info text views for reuse.
 */
package tallavik.banclk.bestcool.adapter;

import android.widget.TextView;

class ResultHolder {
    final SearchExpandableAdapter owner;
    TextView sizeView;
    TextView infoView;

    ResultHolder(SearchExpandableAdapter adapter) {
        this.owner = adapter;
    }
}
