/*
 * Maps taps on the local-music menu to screens. Rows 0, 2 and 3 start LocalAct with a code in the
 * "local_bundle_item" extra, and row 1 starts ArtistDirectory without extras. The directory serves
 * as the intent's context and also as the source of the row list.
 */
package tallavik.banclk.bestcool;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

class LocalDirectoryItemListener implements AdapterView.OnItemClickListener {

    final LocalDirectory directory;

    LocalDirectoryItemListener(LocalDirectory directory) {

        this.directory = directory;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position,
                            long id) {
        // Positions past directory.rows are ignored. Positions 4 and up inside it do nothing.
        if (position < directory.rows.size()) {
            if (position == 0) {
                Intent newact = new Intent(directory,
                        LocalAct.class);
                // The codes 100, 102 and 105 sent here match values that DeleteYesListener
                // branches on for local, played and downloaded songs.
                newact.putExtra("local_bundle_item",
                        100);
                directory.startActivity(newact);
            } else if (position == 1) {
                Intent newact = new Intent(directory,
                        ArtistDirectory.class);
                directory.startActivity(newact);
            } else if (position == 2) {
                Intent newact = new Intent(directory,
                        LocalAct.class);
                newact.putExtra("local_bundle_item", 102);
                directory.startActivity(newact);
            } else if (position == 3) {
                Intent newact = new Intent(directory,
                        LocalAct.class);
                newact.putExtra("local_bundle_item", 105);
                directory.startActivity(newact);
            }
        }

    }
}
