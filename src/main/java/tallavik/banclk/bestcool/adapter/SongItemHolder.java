package tallavik.banclk.bestcool.adapter;

import android.widget.CheckBox;
import android.widget.TextView;

/**
 * Caches one local-song row's views, including the checkbox.
 */
public class SongItemHolder {
    final LocalSongsAdapter parent;
    TextView titleView;
    TextView artistView;
    TextView sizeView;
    TextView albumView;
    CheckBox checkBox;

    public SongItemHolder(LocalSongsAdapter parent1) {
        this.parent = parent1;
    }
}
