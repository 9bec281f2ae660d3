/*
 * Callbacks for a lyric fetch: start, the lyric text, then finish with a failure flag.
 */
package tallavik.banclk.bestcool.search;

public interface LyricListener {
	public abstract void onLyricLoadStarted();
	public abstract void onLyricLoaded(String s);
	public abstract void onFinished(boolean failed);
}
