package tallavik.banclk.bestcool.adapter;

import android.view.View;

/**
 * Flips the checked state of a row and lets the adapter react to it.
 */
class SongFavoriteToggleListener implements View.OnClickListener {
    final LocalSongsAdapter owner;
    final int position;

    SongFavoriteToggleListener(LocalSongsAdapter owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        // The state is stored before updateFavorite runs, so it sees the new value.
        owner.checkedStates.put(position, !((Boolean) owner.checkedStates.get(position)));
        owner.updateFavorite(position);
    }
}
