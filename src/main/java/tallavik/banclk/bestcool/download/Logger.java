/*
 * Writes to and checks the Android log using the level and tag held in its two fields; isVerbose
 * always returns false.
 */
package tallavik.banclk.bestcool.download;

class Logger {
	private int level;
	private String tag;

    final void println(String s)
    {
        android.util.Log.println(level, tag, s);
    }

    final boolean isLoggable()
    {
        return android.util.Log.isLoggable(tag, level);
    }

    final boolean isVerbose()
    {
        return false;
    }
}
