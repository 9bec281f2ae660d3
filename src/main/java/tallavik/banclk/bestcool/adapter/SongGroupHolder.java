/*
 * Caches a group row's info and size text views for SongExpandableAdapter to reuse.
 */
package tallavik.banclk.bestcool.adapter;

import android.widget.TextView;

class SongGroupHolder {
    final SongExpandableAdapter parent;
    TextView sizeView;
    TextView infoView;

    SongGroupHolder(SongExpandableAdapter parent) {
        this.parent = parent;
    }
}
