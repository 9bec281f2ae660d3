/*
 * Fetches a music search results page, turns its table rows into SongInfo entries and hands the
 * accumulated list to a PlaylistCallback. The constructor copies the caller's list, and
 * doInBackground runs searchSongs, which goes through loadSong to parseSongPage; onPostExecute
 * then passes the list to onListLoaded. Parsing stores the raw page in the shared AppValues. After
 * each song it saves the list there and reads it back as the list to keep appending to. Play URLs
 * come from the first ';'-separated segment of the first cell; a page key is appended to some mp3
 * links, and some wma links are rewritten to mp3.
 */
package tallavik.banclk.bestcool.search;

import org.htmlparser.NodeFilter;
import org.htmlparser.Parser;
import org.htmlparser.tags.TableColumn;
import org.htmlparser.tags.TableRow;
import org.htmlparser.tags.TableTag;
import org.htmlparser.util.NodeList;
import org.htmlparser.util.ParserException;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tallavik.banclk.bestcool.AppValues;
import tallavik.banclk.bestcool.util.PlainPageFetcher;
import tallavik.banclk.bestcool.util.StringSplitter;
import tallavik.banclk.bestcool.bean.SongInfo;
import tallavik.banclk.bestcool.callback.PlaylistCallback;

public class SosoSearchTask extends AsyncTask<String, Integer, List>
{
  /**
   * Captured from the page's LongTailKey script variable; stays empty when the page has none.
   */
  String longTailKey="";
  public AppValues appValues;
  PlaylistCallback listener;
  List results;
  private SongInfo currentSong;
  /**
   * Scratch values overwritten for each parsed row.
   */
  private String songUrl,songName,singer,album,songSize;

  public SosoSearchTask(Context context, PlaylistCallback listener, AppValues appValues,List result)
  {
    this.appValues = appValues;
    this.listener = listener;
    // The task fills a copy, so the shown list changes only when onListLoaded hands it over.
    this.results = new ArrayList(result);
  }
  /**
   * Parses the page at url and returns the last SongInfo built from it, or null when no row
   * qualified.
   */
  private SongInfo loadSong(String url) throws ParserException, IOException {
    HashMap<String, Object> mMusicCache = new HashMap();
    this.currentSong = ((SongInfo)mMusicCache.get("musicCache"));
    long l = System.currentTimeMillis();
    if (null != this.currentSong) {
      mMusicCache.remove("musicCache");
      this.currentSong = null;
    }
    if (null == this.currentSong) {
      synchronized (mMusicCache) {
        this.currentSong = parseSongPage(url);
        mMusicCache.put("musicCache", this.currentSong);
      }
    }

    return currentSong;
  }
  /**
   * Fetches the page and remembers its LongTailKey for mp3 links. It then walks every table row
   * except each table's first. Every row with at least 11 cells (0 to 3 and 10 are read) becomes a
   * SongInfo appended to results, and the last one built is returned; shorter rows are skipped.
   */
  private SongInfo parseSongPage(String url) throws ParserException, IOException {
    Log.e("caoaoaoa========>>>", url);
    String songsPage = PlainPageFetcher.fetchPage(url);
    // The greedy group runs to the last quote on that line, since '.' stops at line ends.
    Pattern pattern = Pattern.compile("var LongTailKey = \"(.*)\"");
    // A null page makes matcher throw; searchSongs catches it and returns the list unchanged.
    Matcher matcher = pattern.matcher(songsPage);
    if(matcher.find()){
      longTailKey = matcher.group(1);
    }
    appValues.setSearchPage(songsPage); //保存网页结果
//    注意必须指定文档本身的编码
    Parser htmlParser = new Parser(songsPage);
    htmlParser.setEncoding("GBK");

    // 设置过滤器
    org.htmlparser.filters.NodeClassFilter filter = new org.htmlparser.filters.NodeClassFilter(TableTag.class);
    org.htmlparser.filters.OrFilter filters = new org.htmlparser.filters.OrFilter();
    filters.setPredicates(new NodeFilter[]{filter});

    // 遍历所有的节点
    NodeList nodeList = htmlParser.parse(filters);
    // 只处理表格节点
    for (int i = 0; i < nodeList.size(); i++) {
      Object htmlNode = nodeList.elementAt(i);
      if (htmlNode instanceof TableTag) {
        TableTag table = (TableTag) htmlNode;
        TableRow[] rows = table.getRows();
        for (int j = 1; j < rows.length; j++) {
          TableRow row = rows[j];
          TableColumn[] tds = row.getColumns();
          if (10 < tds.length) {
            songUrl = tds[0].toPlainTextString();
            songName = tds[1].toPlainTextString();
            singer = tds[2].toPlainTextString();
            album = tds[3].toPlainTextString();
            songSize = tds[10].toPlainTextString();

            // A fixed marker word is removed, then the name is cut at the first opening
            // parenthesis, checking ASCII before full-width. For example, "Song (Live)" becomes
            // "Song " with its trailing space kept.
            if (songName.contains("推荐")) {
              songName = songName.replace("推荐", "");
            }
            if(songName.contains("(")){
              int endIndex = songName.indexOf("(");
              songName = songName.substring(0, endIndex);
            } else if(songName.contains(" (")){
              int endIndex = songName.indexOf(" (");
              songName = songName.substring(0, endIndex);
            } else if(songName.contains(" （")){
              int endIndex = songName.indexOf(" （");
              songName = songName.substring(0, endIndex);
            } else if(songName.contains("（")){
              int endIndex = songName.indexOf("（");
              songName = songName.substring(0, endIndex);
            }

            // Until a URL rewrite below applies, the id is the raw text of the first cell.
            currentSong = new SongInfo();
            currentSong.setId(songUrl);
            currentSong.setTitle(songName);
            currentSong.setArtist(singer);
            currentSong.setAlbum(album);
            currentSong.setSize(songSize);
            String[] songseg = StringSplitter.split(songUrl, ";");
            // Only the first segment is examined; anything after the first ';' is ignored.
            if(songseg[0].endsWith("mp3")){
              int startindex = songseg[0].indexOf("http://");
              if(startindex >= 0) {
                songUrl = songseg[0].substring(startindex);
                Pattern qzonePattern = Pattern.compile("http://.*?.music.qzone.qq.com/[1-9]/.*?.mp3");
                Matcher qzoneMatcher = qzonePattern.matcher(songUrl);
                // Matching mp3 links get the page key and a fixed fromtag parameter appended; a
                // key "abc" gives "...mp3?t=abc&fromtag=10".
                if(qzoneMatcher.find()){
                  songUrl += "?t="+longTailKey+"&fromtag=10";
                }
              }
              currentSong.setId(songUrl);
            }else if(songseg[0].endsWith(".wma")){
              int startindex = songseg[0].indexOf("http://");
              if(startindex >= 0){
                songUrl = songseg[0].substring(startindex);
                Log.e("mUrl=====>>>1", songUrl);
                if(songUrl.indexOf("qqmusic.qq.com") > 0){
                  // rewrite the wma stream address to its mp3 counterpart
                  Pattern streamPattern = Pattern.compile("http://stream(\\d{1,2}).qqmusic.qq.com/(\\d{1})(\\d{1})(\\d+).wma");
                  Matcher streamMatcher = streamPattern.matcher(songUrl);
                  if(streamMatcher.find()){
                    // Trace: stream number 3 with digits 12345 gives groups 3, 1, 2 and 345, so
                    // the new number is 13 and the file becomes 30345.mp3. Digits 45678 give
                    // groups 4, 5 and 678 and the file 54678.mp3, with the first two digits
                    // swapped.
                    int streamNumber = Integer.parseInt(streamMatcher.group(1))+10;
                    if(streamMatcher.group(2).equals("1") && streamMatcher.group(3).equals("2")){
                      songUrl = "http://stream"+streamNumber+".qqmusic.qq.com/30"+streamMatcher.group(4)+".mp3";
                    }else{
                      songUrl = "http://stream"+streamNumber+".qqmusic.qq.com/"+streamMatcher.group(3)+streamMatcher.group(2)+streamMatcher.group(4)+".mp3";
                    }
                  }
                }
                Log.e("mUrl=====>>>2", songUrl);
                currentSong.setId(songUrl);
              }
            }
            // After each song the list is saved to appValues and then replaced by
            // appValues.getSongs(), so later rows append to whatever list that call returns.
            results.add(currentSong);
            appValues.setSongs(results);    //保存音乐结果
            if(appValues != null){
              results = appValues.getSongs();
            }
            System.out.println("mSearchInfos:\n" + currentSong.getTitle());
            Log.e("songurl----MAE", currentSong.getId());
          }
        }
      }
    }
    return currentSong;
  }
  /**
   * Errors are printed and swallowed, and the list holds whatever rows were parsed before a
   * failure. onPageParsed runs on the background thread, before the list is returned.
   */
  protected List searchSongs(String[] urls)
  {
    try
    {
      String url = urls[0];
      loadSong(url);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    if (this.listener != null)
      this.listener.onPageParsed();
    return results;
  }

  protected void onSearchProgress(Integer[] values)
  {
    if (this.listener != null)
      this.listener.onListLoadProgress();
  }

  /**
   * Runs on the UI thread with the list returned by searchSongs, which may be the list held in
   * appValues rather than the copy made in the constructor.
   */
  protected void onSongsLoaded(List results)
  {
    if (this.listener != null)
      this.listener.onListLoaded(results);
  }

  @Override
  protected List doInBackground(String[] objects) {
    return searchSongs(objects);
  }

  @Override
  protected void onPostExecute(List list) {
    onSongsLoaded(list);
  }

  @Override
  protected void onProgressUpdate(Integer... values) {
    onSearchProgress(values);
  }

  @Override
  protected void onPreExecute() {
    if (listener != null) {
      listener.onListLoadStarted();
    }
  }
}
