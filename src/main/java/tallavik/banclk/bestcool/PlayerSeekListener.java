/*
 * Seeks the Player to the bar's new progress only when the user moved the bar, so progress set
 * from code never causes a seek. Touch start and stop do nothing.
 */
package tallavik.banclk.bestcool;

import android.widget.SeekBar;

class PlayerSeekListener implements SeekBar.OnSeekBarChangeListener {
	final Player player;

	PlayerSeekListener(Player player) {
		this.player = player;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		if (fromUser) {
			player.seekTo(progress);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

}
