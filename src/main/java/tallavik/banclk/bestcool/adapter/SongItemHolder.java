/*
 * Caches a song row's position, title, duration and artist text views and checkbox, plus the
 * LocalSongsAdapter passed to its constructor.
 */
package tallavik.banclk.bestcool.adapter;

import android.widget.CheckBox;
import android.widget.TextView;

public class SongItemHolder {
    final LocalSongsAdapter parent;
    TextView positionView;
    TextView titleView;
    TextView durationView;
    TextView artistView;
    CheckBox checkBox;

    public SongItemHolder(LocalSongsAdapter parent) {
        this.parent = parent;
    }
}
