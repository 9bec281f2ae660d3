/*
 * Callbacks for a song search: start, each found Playlist row, then finish with a failure flag.
 */
package tallavik.banclk.bestcool.search;

import tallavik.banclk.bestcool.bean.Playlist;

public interface SearchListener {
	public abstract void onSearchStarted();
	public abstract void onSongFound(Playlist s);
	public abstract void onFinished(boolean failed);
}
