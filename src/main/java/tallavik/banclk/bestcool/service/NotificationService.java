/*
 * Starts a notification flow: when started, the service reads an artist, a title and a mode from
 * the application object, registers a receiver for four actions, and broadcasts the action that
 * matches the mode so that receiver can handle it. Missing artist or title values are filled from
 * local history databases, trying play history first, then download history, then a random row of
 * a default song database. querySongs and queryArtistSongs load MediaStore audio rows into
 * parallel field arrays and replace the shared cursor. onDestroy unregisters the receiver that
 * onStart registers, so a start must come before destruction.
 */
package tallavik.banclk.bestcool.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.IBinder;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import tallavik.banclk.bestcool.AppValues;
import tallavik.banclk.bestcool.database.HistoryDbHelper;
import tallavik.banclk.bestcool.database.SongDbHelper;

public class NotificationService extends Service {
    /**
     * Holds the latest MediaStore result. Each query method closes the old cursor before replacing
     * it, so only one is open at a time.
     */
    Cursor cursor;//媒体库查询结果
    //界面需要显示的数据
    String[] titles;//……音乐标题
    String[] artists;//……歌手
    String[] albums;//……专辑名称
    List playlist = new ArrayList<>();
    List queue = new ArrayList<>();
    private BroadcastReceiver cacheReceiver = new NotificationCacheReceiver(this);
    public static String notifyReceiverAction = "tallavik.banclk.bestcool.notifyReceiver";
    /**
     * Selects which broadcast onStart sends. 1 is artist, 2 is songs, 3 is songs without network
     * and 4 is artist without network. artistMode and songMode hold the values 1 and 2.
     */
    int mode;
    public static int artistMode = 1;
    public static int songMode = 2;
    File file;
    int index;
    int[] ids;
    private String[] paths;
    private String[] dates;

    String artistName;
    String titleName;
    AppValues appValues;

    /**
     * Built with this service as its argument. It is registered in onStart and unregistered in
     * onDestroy.
     */
    BroadcastReceiver notifyReceiver = new NotificationActionReceiver(this);
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients can start this service but cannot bind to it.
        return null;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // The cast requires the application class to be AppValues. Any other class throws
        // ClassCastException here.
        appValues = (AppValues) getApplicationContext();
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(notifyReceiver);
        super.onDestroy();
    }

    /**
     * The default onStartCommand forwards to this method, so it runs on every start request.
     */
    @Override
    public void onStart(Intent intent, int startId) {
        Log.e("class------>","NotificationService");
        // Artist, mode and title come from the shared app object.
        if (appValues!=null){
            Log.e("flag===========", mode+"");
            artistName = appValues.getArtist();
            mode = appValues.getNotificationMode();
            titleName = appValues.getTitle();
        }
        // Null, the literal text "null" and the empty string all count as missing and trigger the
        // database lookup.
        if (artistName == null || "null".equals(artistName) || "".equals(artistName)){
            artistName = pickArtist();
        }
        if (titleName == null || "null".equals(titleName) || "".equals(titleName)){
            titleName = pickTitle();
        }

        IntentFilter actionFilter = new IntentFilter();
        actionFilter.addAction("tallavik.banclk.bestcool.artist_notifyReceiver");
        actionFilter.addAction("tallavik.banclk.bestcool.songs_notifyReceiver");
        actionFilter.addAction("tallavik.banclk.bestcool.songs_nonet_notifyReceiver");
        actionFilter.addAction("tallavik.banclk.bestcool.artist_nonet_notifyReceiver");
        // The receiver is registered before the broadcast is sent, so it is already listening for
        // the intent that follows.
        registerReceiver(notifyReceiver, actionFilter);
        // Any mode other than 1 to 4 sends nothing. That includes 0, which mode keeps when
        // appValues is null.
        if (mode==1){
            Intent broadcastIntent_artist = new Intent("tallavik.banclk.bestcool.artist_notifyReceiver");
             sendBroadcast(broadcastIntent_artist);
        }else if (mode==2){
            Intent broadcastIntent_songs = new Intent("tallavik.banclk.bestcool.songs_notifyReceiver");
            sendBroadcast(broadcastIntent_songs);
        }else if (mode==3){
            Log.e("else if--->", "i3");
            Intent broadcastIntent_songs_nonet = new Intent("tallavik.banclk.bestcool.songs_nonet_notifyReceiver");
            sendBroadcast(broadcastIntent_songs_nonet);
        }else if (mode==4){
            Intent broadcastIntent_artist_nonet = new Intent("tallavik.banclk.bestcool.artist_nonet_notifyReceiver");
            sendBroadcast(broadcastIntent_artist_nonet);
        }

    }
    /**
     * Returns a title from the newest play-history row, or else the newest download row, or else a
     * random row from default.db. Both helpers' databases are closed before returning.
     */
    public String pickTitle() {
        HistoryDbHelper historyHelper = null;
        Cursor historyCursor = null;
        Cursor playCursor = null;
        Cursor downloadCursor = null;
        String title = "";
        historyHelper = new HistoryDbHelper(this, "historylist.db", null, 1);
        historyCursor = historyHelper.querySearchHistory();
        playCursor = historyHelper.queryPlayHistory();
        downloadCursor = historyHelper.queryDownloadHistory();
        //若有播放记录就取最后一条
        if (playCursor.getCount() > 0) {
            // moveToLast takes the final row in the query's order, which is treated as the most
            // recent entry.
            playCursor.moveToLast();
            title = playCursor.getString(playCursor.getColumnIndex("title"));
        }
        //用下载的来做默认
        else if (downloadCursor.getCount() > 0) {
            downloadCursor.moveToLast();
            title = downloadCursor.getString(downloadCursor.getColumnIndex("title"));
        } else {
            //都没有就用默认的数据库
            SongDbHelper songHelper = new SongDbHelper(this, "default.db", null, 1);
            Cursor songCursor = songHelper.querySongs();
            // Math.random() is in [0,1), so the index is always below the count. For example, with
            // 5 rows a draw of 0.73 gives 3.65, which truncates to position 3.
            int ran = (int) (Math.random() * songCursor.getCount());
            songCursor.moveToPosition(ran);
            title = songCursor.getString(songCursor.getColumnIndex("title"));
            songHelper.closeDatabase();
        }
        historyHelper.closeDatabase();
        historyCursor.close();
        playCursor.close();
        downloadCursor.close();
        return title;
    }

    //查询所有歌曲 用于歌曲列表
    public void querySongs(String selection, String[] selectionArgs, String order) {
        if (cursor != null) cursor.close();
        cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
                        MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM,
                        MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.DATE_MODIFIED},
                selection, selectionArgs, order);
        // The toast only informs the user. A non-null empty cursor still goes on and gets
        // zero-length arrays.
        if (cursor == null || cursor.getCount() == 0) {
            Toast.makeText(this, "no songs", Toast.LENGTH_SHORT).show();
        }
        if (cursor != null) {
            int count = cursor.getCount();
            cursor.moveToFirst();

            // The arrays are parallel, so index i in each one describes the same track.
            titles = new String[count];
            artists = new String[count];
            albums = new String[count];
            ids = new int[count];
            paths = new String[count];
            dates = new String[count];
            for (int i = 0; i < cursor.getCount(); i++) {
                titles[i] = cursor.getString(1);
                artists[i] = cursor.getString(2);
                albums[i] = cursor.getString(3);
                ids[i] = cursor.getInt(0);
                paths[i] = cursor.getString(4);
                dates[i] = cursor.getString(6);
                // Null album and artist values become "unknown" so the UI never shows null. Titles
                // and paths are kept as returned.
                if (albums[i] == null) {
                    albums[i] = "unknown";
                }
                if (artists[i] == null) {
                    artists[i] = "unknown";
                }
                cursor.moveToNext();
            }

        }
    }

    /**
     * Uses the same three-step fallback as pickTitle, but reads the artist column from the history
     * cursors.
     */
    public String pickArtist() {
        HistoryDbHelper historyHelper = null;
        Cursor historyCursor = null;
        Cursor playCursor = null;
        Cursor downloadCursor = null;
        String artist = "";
        historyHelper = new HistoryDbHelper(this, "historylist.db", null, 1);
        historyCursor = historyHelper.querySearchHistory();
        playCursor = historyHelper.queryPlayHistory();
        downloadCursor = historyHelper.queryDownloadHistory();
        //若有播放记录就取最后一条
        if (playCursor.getCount() > 0) {
            playCursor.moveToLast();
            artist = playCursor.getString(playCursor.getColumnIndex("artist"));
        }
        //用下载的来做默认
        else if (downloadCursor.getCount() > 0) {
            downloadCursor.moveToLast();
            artist = downloadCursor.getString(downloadCursor.getColumnIndex("artist"));
        } else {
            //都没有就用默认的数据库
            SongDbHelper songHelper = new SongDbHelper(this, "default.db", null, 1);
            Cursor songCursor = songHelper.queryPlayHistory();
            int ran = (int) (Math.random() * songCursor.getCount());
            songCursor.moveToPosition(ran);
            // In the default-database branch, the value comes from that cursor's title column.
            artist = songCursor.getString(songCursor.getColumnIndex("title"));
            songHelper.closeDatabase();
        }
        historyHelper.closeDatabase();
        historyCursor.close();
        playCursor.close();
        downloadCursor.close();
        return artist;
    }
    //查询所有歌曲 用于歌曲列表
    public void queryArtistSongs(String selection, String[] selectionArgs, String order) {
        if (cursor != null) cursor.close();
        cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
                        MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM,
                        MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION},
                selection, selectionArgs, order);
        if (cursor == null || cursor.getCount() == 0) {
            Toast.makeText(this, "no songs", Toast.LENGTH_SHORT).show();
        }
        if (cursor != null) {
            int count = cursor.getCount();
            cursor.moveToFirst();

            titles = new String[count];
            artists = new String[count];
            albums = new String[count];
            ids = new int[count];

            // The cursor advances once per row in step with i, so titles[i] matches row i of the
            // result.
            for (int i = 0; i < cursor.getCount(); i++) {
                titles[i] = cursor.getString(1);
                cursor.moveToNext();
            }

        }
    }
}
