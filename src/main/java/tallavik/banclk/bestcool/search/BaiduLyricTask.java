/*
 * Fetches a lyric page on a background thread and hands the cleaned lyric text to a LyricListener.
 * onPreExecute reports the start, doInBackground passes the first URL through fetchLyric to
 * getLyrics, and onPostExecute delivers the result. That result is null when fetching or cutting
 * fails. getLyrics cuts the text between the lyrics container opening tag and the lyric-source
 * paragraph, turns line-break tags into newlines, and strips bracketed header prefixes and closing
 * brackets.
 */
package tallavik.banclk.bestcool.search;

import android.os.AsyncTask;

import tallavik.banclk.bestcool.util.PlainPageFetcher;

public class BaiduLyricTask extends AsyncTask<String, Integer, String>
{

  /**
   * Returns the text strictly between the first start marker at or after offset and the next end
   * marker after it. Returns null if either marker is missing. For example, between("a[x]b", 0,
   * "[", "]") gives "x".
   */
  public static String between(String text, int offset, String begin, String end)
  {
    String str = null;
    int i = text.indexOf(begin, offset);
    if (i < 0)
      return str;
    offset = begin.length() + i;
    i = text.indexOf(end, offset);
    if (i < 0)
      return str;
    str = text.substring(offset, i);
    return str;
  }

  private LyricListener listener;
  public BaiduLyricTask(LyricListener listener){
    this.listener = listener;
  }
  public static String getLyrics(String url)
  {
    String content = "";
    String str = null;
    try
    {
      String lyric = PlainPageFetcher.fetchPage(url);
      if ((lyric != null) && (lyric.contains("<div class=\"lyrics-inner \">       ")))
      {
        content = lyric.substring(lyric.indexOf("<div class=\"lyrics-inner \">       "));
      }
      if (content != null)
      {
        // When the container or the source paragraph is missing, between returns null and the next
        // replace throws; the catch below then leaves str null.
        str = between(content, 0, "<div class=\"lyrics-inner \">       ", "<p class=\"lyric-source\">");
        str = str.replace("<br />", "\n");
        str = str.replace("[ti:", "");
        str = str.replace("[ar:", "");
        str = str.replace("[al:", "");
        str = str.replace("[al:", "");
        str = str.replace("[by:", "");
        // Removing every closing bracket after the prefixes turns a header like "[ar:Name]" into
        // "Name".
        str = str.replace("]", "");
      }
      else
      {
        str = "No Lyric";
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return str;
  }

  public String fetchLyric(String[] urls)
  {
    String lyric = null;
    // Only the first argument passed to execute is used; an empty array throws here, outside the
    // try.
    String url = urls[0];
    try
    {
      lyric = getLyrics(url);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return lyric;
  }

  protected void onCancelled()
  {
    super.onCancelled();
  }

  protected void showLyric(String lyric)
  {
    // With no listener the result is dropped.
    if (this.listener != null)
      this.listener.onLyricLoaded(lyric);
  }

  protected void updateProgress(Integer[] values)
  {
  }

  @Override
  protected String doInBackground(String[] objects) {
    return fetchLyric(objects);
  }

  @Override
  protected void onPostExecute(String result) {
    showLyric(result);
  }

  @Override
  protected void onProgressUpdate(Integer... values) {
    updateProgress(values);
  }

  @Override
  protected void onPreExecute() {
    if (listener!= null){
      listener.onLyricLoadStarted();
    }
  }
}
