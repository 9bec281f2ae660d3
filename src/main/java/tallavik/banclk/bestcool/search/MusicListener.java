package tallavik.banclk.bestcool.search;

import tallavik.banclk.bestcool.bean.Playlist;

/**
 * Callbacks for a search: start, one call per found entry, then completion.
 */
public abstract interface MusicListener
{
  public abstract void onFinished(boolean paramBoolean);

  public abstract void onSongFound(Playlist paramPlaylist);

  public abstract void onSearchStarted();
}
