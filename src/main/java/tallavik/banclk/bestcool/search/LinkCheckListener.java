/*
 * Callbacks a link lookup uses to report its start, the found link and whether it failed.
 */
package tallavik.banclk.bestcool.search;

public abstract interface LinkCheckListener
{
  public abstract void onLinkChecked(boolean failed);

  public abstract void onLinkFound(String url);

  public abstract void onLinkCheckStarted();
}
