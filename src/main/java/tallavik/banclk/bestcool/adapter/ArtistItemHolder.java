/*
 * Caches a row's title and count text views and checkbox, together with the ArtistsAdapter passed
 * to its constructor.
 */
package tallavik.banclk.bestcool.adapter;

import android.widget.CheckBox;
import android.widget.TextView;

public class ArtistItemHolder {
    final ArtistsAdapter parent;
    TextView titleView;
    TextView countView;
    CheckBox checkBox;

    public ArtistItemHolder(ArtistsAdapter parent) {
        this.parent = parent;
    }
}
