/*
 * Callbacks a URL check uses to report its start, the found URL and whether it succeeded.
 */
package tallavik.banclk.bestcool.search;

public abstract interface UrlCheckListener
{
  public abstract void onUrlChecked(boolean success);

  public abstract void onUrlFound(String url);

  public abstract void onUrlCheckStarted();
}
