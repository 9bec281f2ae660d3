/*
 * Click handler for one artist row's checkbox. It flips that position's entry in the adapter's
 * checkedStates, then calls updateArtist so the artist database matches the new state.
 */
package tallavik.banclk.bestcool.adapter;

import android.view.View;

class ArtistFavoriteToggleListener implements View.OnClickListener {
    final ArtistsAdapter owner;
    final int position;

    ArtistFavoriteToggleListener(ArtistsAdapter adapter, int pos) {
        this.owner = adapter;
        position = pos;
    }

    @Override
    public void onClick(View view) {
        owner.checkedStates.put(position, !(boolean) owner.checkedStates.get(position));
        owner.updateArtist(position);
    }
}
