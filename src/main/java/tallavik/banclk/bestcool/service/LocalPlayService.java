/*
 * Plays a list of MediaStore audio ids in the background. Start intents carry the id, title,
 * artist and album arrays plus a position, load that track into one static MediaPlayer and apply
 * an op code for play, pause, seek, next or stop. When a track completes, playNext picks the next
 * index from Player's repeat and shuffle settings, loads and starts it, and launches lyric and
 * cover lookups whose callbacks write into Player's static views. Duration, progress and track
 * changes go out as broadcasts, and an ongoing notification reopens Player at the current index.
 */
package tallavik.banclk.bestcool.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.RemoteViews;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import tallavik.banclk.bestcool.Player;
import tallavik.banclk.bestcool.R;
import tallavik.banclk.bestcool.util.StorageUtils;
import tallavik.banclk.bestcool.search.CoverTask;
import tallavik.banclk.bestcool.search.ImageListener;
import tallavik.banclk.bestcool.search.LyricListener;
import tallavik.banclk.bestcool.search.BaiduLyricTask;

/**
 * Acts as its own completion, lyric and image listener, so track ends and lookup results come back
 * to the methods below.
 */
public class LocalPlayService extends Service implements MediaPlayer.OnCompletionListener,
        LyricListener, ImageListener {

    /**
     * Static and shared: onCreate resets and releases any player left from an earlier instance
     * before making its own, and onDestroy stops, releases and nulls it.
     */
    public static MediaPlayer mediaPlayer;
    /**
     * Parallel arrays indexed by currentIndex; they are replaced only when a start intent carries
     * mIds, so later starts may omit them.
     */
    private int[] ids;
    private String[] titles;
    private String[] artists;
    private String[] albums;
    private int requestedPosition;
    Uri mediaUri;
    /**
     * currentMediaId is the id asked for by the latest start with a position, and currentId is the
     * id loaded in the player; when they match, onStart keeps the loaded source unless length is
     * 1.
     */
    private int currentMediaId;
    private int currentId;
    /**
     * Created once by startProgressUpdates; its message 1 is removed on track change, stop and
     * destroy.
     */
    Handler progressHandler;
    int seekProgress;
    SharedPreferences preferences;
    private int duration;
    private BaiduLyricTask lyricTask;
    private CoverTask albumArtTask;
    boolean autoLyric;
    int currentIndex;
    /**
     * 1 after play and 0 after pause.
     */
    int playState;
    private String currentTitle;

    /**
     * Listens for phone state changes from onCreate until onDestroy.
     */
    BroadcastReceiver controlReceiver = new CallAnswerReceiver(this);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // playNext may stop and return without moving currentIndex, so currentId and the
        // notification then still refer to the last track; syncing currentId keeps a later start
        // for this track from resetting the player.
        playNext();
        currentId = ids[currentIndex];
        showNowPlaying();
    }

    @Override
    public void onCreate() {
        if (mediaPlayer != null) {
            Log.e("mMediaPlayer.reset()4=============>", "");
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }

        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(this);
        // A partial wake lock keeps the CPU running during playback while the screen is off.
        mediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
        registerReceiver(controlReceiver, new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(controlReceiver);
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(111);
        if (progressHandler != null) {
            progressHandler.removeMessages(1);
        }
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onStart(Intent intent, int startId) {
        requestedPosition = intent.getExtras().getInt("position");
        // A new list replaces all four arrays together; without mIds the previous lists stay.
        if (intent.getIntArrayExtra("mIds") != null) {
            ids = intent.getIntArrayExtra("mIds");
            titles = intent.getStringArrayExtra("mTitles");
            artists = intent.getStringArrayExtra("mArtists");
            albums = intent.getStringArrayExtra("mAlbums");
        }
        // A missing position (-1) keeps currentIndex and currentMediaId from earlier starts; with
        // a position, ids and titles must already be set, from this intent or an earlier one.
        int position = intent.getIntExtra("position", -1);
        if (position != -1) {
            currentIndex = position;
            currentMediaId = ids[currentIndex];
            currentTitle = titles[currentIndex];
        }
        int length = intent.getIntExtra("length", -1);
        Log.e("localplayservice.length", "" + length);
        Log.e("localplayservice.mId", "" + currentMediaId);
        Log.e("localplayservice.Id", "" + currentId);
        if (currentMediaId != -1) {
            // A different id loads a new source, the id appended as a path segment to the external
            // audio content URI, e.g. id 42 becomes the segment 42.
            if (currentId != currentMediaId) {
                currentId = currentMediaId;
                mediaUri = Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        "" + currentMediaId);
                try {
                    Log.e("mMediaPlayer.reset()1=============>", "");
                    mediaPlayer.reset();
                    mediaPlayer.setDataSource(this, mediaUri);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (length == 1) {
                try {
                    Log.e("mMediaPlayer.reset()2=============>", "");
                    mediaPlayer.reset();
                    mediaPlayer.setDataSource(this, mediaUri);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Runs on every start, even when the source was kept; loadDuration prepares only when the
        // player is not playing.
        loadDuration();
        startProgressUpdates();

        // Op codes: 1 plays if stopped, 2 pauses if playing, 3 seeks to the progress extra in
        // milliseconds, 5 moves to the next track and 6 stops; any other value, or none (-1),
        // changes nothing.
        int operation = intent.getIntExtra("op", -1);
        if (operation != -1) {
            switch (operation) {
                case 1:
                    if (!mediaPlayer.isPlaying()) {
                        play();
                    }
                    break;
                case 2:
                    if (mediaPlayer.isPlaying()) {
                        pause();
                    }
                    break;
                case 3:
                    seekProgress = intent.getExtras().getInt("progress");
                    mediaPlayer.seekTo(seekProgress);
                    break;
                case 5:
                    playNext();
                    break;
                case 6:
                    stopPlayback();
                default:
                    break;
            }
        }
    }

    /**
     * Prepares the player unless it is already playing, then broadcasts getDuration in
     * milliseconds on the duration action. Prepare errors are only logged, so the broadcast is
     * still sent.
     */
    public void loadDuration() {
        Intent intent = new Intent();
        intent.setAction("tallavik.banclk.bestcool.duration");
        try {
            if (!mediaPlayer.isPlaying()) {
                mediaPlayer.prepare();
            }
            mediaPlayer.setOnPreparedListener(new LocalPlayPreparedListener(this));
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        duration = mediaPlayer.getDuration();
        intent.putExtra("duration", duration);
        sendBroadcast(intent);
    }

    /**
     * Creates the ProgressHandler once, with an intent on the current action; later calls keep the
     * first handler and its intent.
     */
    public void startProgressUpdates() {
        Intent intent = new Intent();
        intent.setAction("tallavik.banclk.bestcool.current");
        if (progressHandler == null) {
            progressHandler = new ProgressHandler(this, intent);
        }
    }

    /**
     * Writes the current track's title, artist and album into Player's static text views, then
     * posts ongoing notification 111, whose tap opens Player with the same arrays and index.
     */
    public void showNowPlaying() {
        Player.titleText.setText(titles[currentIndex]);
        Player.artistText.setText(artists[currentIndex]);
        Player.albumText.setText(albums[currentIndex]);

        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.notify_statusbar);
        contentView.setImageViewResource(R.id.notify_icon, R.drawable.notify_play);
        // Notification text passes through StorageUtils.reencode, while the Player views above get
        // the arrays' strings as they are.
        contentView.setTextViewText(R.id.notify_name, StorageUtils.reencode(titles[currentIndex]));
        contentView.setTextViewText(R.id.notify_artist_album, getString(
                R.string.notification_artist_album, StorageUtils.reencode(artists[currentIndex]), StorageUtils.reencode(albums[currentIndex])));
        Notification notification = new Notification();
        notification.contentView = contentView;
        notification.tickerText = StorageUtils.reencode(titles[currentIndex]);
        // The ongoing flag keeps the notification from being cleared by the user; onDestroy
        // cancels it.
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        notification.icon = R.drawable.notify_play;

        Intent startPlayIntent = new Intent(this, Player.class);
        startPlayIntent.putExtra("mIds", ids);
        startPlayIntent.putExtra("mTitles", titles);
        startPlayIntent.putExtra("mArtists", artists);
        startPlayIntent.putExtra("mAlbums", albums);
        startPlayIntent.putExtra("position", currentIndex);
        startPlayIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_UPDATE_CURRENT replaces the extras of a matching existing PendingIntent, so a tap
        // always carries the latest index.
        PendingIntent pi = PendingIntent.getActivity(this, 0, startPlayIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        notification.contentIntent = pi;
        nm.notify(111, notification);
    }

    public void play() {
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
        playState = 1;
    }

    @Override
    public void onFinished(boolean failed) {
    }

    /**
     * Cover results go straight to Player.albumArtView; onImageLoadStarted clears it to null
     * first.
     */
    @Override
    public void onImageLoaded(Bitmap art) {
        Player.albumArtView.setImageBitmap(art);
    }

    /**
     * A null lyric leaves the text as it was, and nothing is written while Player.lyricText is
     * null.
     */
    @Override
    public void onLyricLoaded(String lyric) {
        if (lyric != null) {
            if (Player.lyricText != null) {
                Player.lyricText.setText(lyric);
            }
        }
    }

    @Override
    public void onImageLoadStarted() {
        Player.albumArtView.setImageBitmap(null);
    }

    @Override
    public void onLyricLoadStarted() {
        if (Player.lyricText != null) {
            Player.lyricText.setText("");
        }
    }

    public void pause() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
        playState = 0;
    }

    /**
     * Joins song and singer into the lyric query URL without encoding them, so callers pass values
     * already encoded, as playNext does with GBK.
     */
    public String buildLyricUrl(String mSong, String mSinger) {
        String url = "http://mp3.baidu.com/lrc?song=" + mSong + "&singer=" + mSinger
                + "&album=&appendix=&size=4194304&cat=0&attr=0";
        return url;
    }

    /**
     * Picks the next index from ids.length, Player.repeatMode and Player.shuffleEnabled, then
     * loads and starts that track, restarts the lyric and cover lookups and broadcasts the new
     * position on the update action. A stop at the end of the list in mode 0, or an exhausted
     * shuffle, returns before any of that and leaves currentIndex unchanged.
     */
    public void playNext() {
        int nextIndex = -1;
        // Repeat modes: 0 stops after the last track, 1 repeats the current
        // track, 2 wraps around to the first track.
        if (ids.length == 1 || Player.repeatMode == 1) {
            nextIndex = currentIndex;
            currentIndex = nextIndex;
        } else if (Player.repeatMode == 2) {
            if (Player.shuffleEnabled) {
                nextIndex = pickNextIndex(true);
                if (nextIndex == -1) {
                    stopPlayback();
                    return;
                }
                currentIndex = nextIndex;
            } else {
                // With 5 ids, index 4 wraps to 0 and index 2 becomes 3.
                if (currentIndex == ids.length - 1) {
                    currentIndex = 0;
                } else if (currentIndex < ids.length - 1) {
                    currentIndex++;
                }
            }
        } else if (Player.repeatMode == 0) {
            if (Player.shuffleEnabled) {
                nextIndex = pickNextIndex(false);
                if (nextIndex == -1) {
                    stopPlayback();
                    return;
                }
                currentIndex = nextIndex;
            } else {
                // With 5 ids, index 4 stops playback instead of advancing.
                if (currentIndex == ids.length - 1) {
                    stopPlayback();
                    return;
                } else if (currentIndex < ids.length - 1) {
                    currentIndex++;
                }
            }
        }
        // Reached with the chosen index, or with the unchanged one when repeatMode is none of 0, 1
        // or 2, which reloads the current track.
        mediaUri = Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, ""
                + ids[currentIndex]);
        try {
            Log.e("mMediaPlayer.reset()3=============>", "");
            mediaPlayer.reset();
            mediaPlayer.setDataSource(this, mediaUri);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Follows the same load order as onStart: prepare and broadcast the duration, make sure
        // the progress handler exists, then start.
        loadDuration();
        startProgressUpdates();
        play();
        // Read on each track change, so a change to "auto lryic" applies from the next track; the
        // default is true.
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        autoLyric = preferences.getBoolean("auto lryic", true);
        Log.e("isAutoLrc", "" + autoLyric);
        if (autoLyric) {
            Log.e("SERVICE ISLRC", "" + autoLyric);
            if (lyricTask != null)
                lyricTask.cancel(true);
            lyricTask = new BaiduLyricTask(this);
            try {
                // Title and artist are reencoded, lowercased and URL-encoded as GBK before the
                // query is built; if the charset is unsupported, no lookup starts.
                lyricTask.execute(buildLyricUrl(URLEncoder.encode(
                        StorageUtils.reencode(titles[currentIndex]).toLowerCase(), "GBK"), URLEncoder
                        .encode(StorageUtils.reencode(artists[currentIndex]).toLowerCase(), "GBK")));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        // Cancellation is requested even when no new lookup follows, which is the case when the
        // artist or album is null or empty.
        if (albumArtTask != null) {
            albumArtTask.cancel(true);
        }
        if (artists[currentIndex] != null && albums[currentIndex] != null
                && !artists[currentIndex].equals("") && !albums[currentIndex].equals("")) {
            albumArtTask = new CoverTask(this, this);
            albumArtTask.execute(StorageUtils.reencode(artists[currentIndex]), StorageUtils.reencode(albums[currentIndex]));
        }
        Intent updateIntent = new Intent();
        updateIntent.setAction("tallavik.banclk.bestcool.update");
        updateIntent.putExtra("position", currentIndex);
        sendBroadcast(updateIntent);
        // progressHandler is non-null here because startProgressUpdates ran above.
        progressHandler.removeMessages(1);
    }

    /**
     * While fewer than ids.length - 1 shuffled picks have been made, it records currentIndex in
     * Player.shuffleHistory and returns Player.randomIndex(ids.length). After that, repeat clears
     * the history to -1 and starts a new round, while without repeat it returns -1 and the caller
     * stops. For example, with 4 ids the first three calls pick, and the fourth restarts or ends
     * the round. Player.shuffleHistory must hold at least ids.length entries.
     */
    private int pickNextIndex(boolean repeat) {
        if (Player.shuffleCount < ids.length - 1) {
            Player.shuffleHistory[Player.shuffleCount] = currentIndex;
            int nextIndex = Player.randomIndex(ids.length);
            Player.shuffleCount++;
            return nextIndex;
        } else if (repeat) {
            Player.shuffleCount = 0;

            for (int i = 0; i < ids.length; i++) {
                Player.shuffleHistory[i] = -1;
            }
            Player.shuffleHistory[Player.shuffleCount] = currentIndex;
            int nextIndex = Player.randomIndex(ids.length);
            Player.shuffleCount++;
            return nextIndex;
        }

        return -1;
    }

    /**
     * Stops, then prepares again and seeks to 0, so the same source waits at its start, ready for
     * play(). Prepare errors are only logged, and progressHandler must already exist for the
     * message removal.
     */
    public void stopPlayback() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            try {
                mediaPlayer.prepare();
                mediaPlayer.seekTo(0);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            progressHandler.removeMessages(1);
        }
    }

}
