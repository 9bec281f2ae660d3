/*
 * Caches a child row's title, artist and album views so SongExpandableAdapter can recycle rows.
 */
package tallavik.banclk.bestcool.adapter;

import android.widget.TextView;

class SongChildHolder {
    final SongExpandableAdapter parent;
    TextView titleView;
    TextView artistView;
    TextView albumView;

    SongChildHolder(SongExpandableAdapter parent) {
        this.parent = parent;
    }
}
