/*
 * View holder for a SongListAdapter row that keeps its size and info text views for reuse.
 */
package tallavik.banclk.bestcool.adapter;

import android.widget.TextView;

class RowHolder {
    final SongListAdapter owner;
    TextView sizeView;
    TextView infoView;

    RowHolder(SongListAdapter adapter) {
        this.owner = adapter;


    }
}
