/*
 * Callbacks a song search uses to report its start, each Playlist found and whether it failed.
 */
package tallavik.banclk.bestcool.search;

import tallavik.banclk.bestcool.bean.Playlist;

public abstract interface MusicListener
{
  public abstract void onFinished(boolean failed);

  public abstract void onSongFound(Playlist song);

  public abstract void onSearchStarted();
}
