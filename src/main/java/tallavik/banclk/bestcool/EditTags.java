/*
 * Shows an MP3's path, title, artist, album and genre as read-only labels, each next to an
 * editable copy. The caller passes parallel arrays of titles, artists, albums and paths plus a
 * position, and the entry at that position is the one edited. readTags opens the file with
 * jaudiotagger only to fill genre. The title, artist and album come from the intent arrays. The
 * save and cancel buttons hand this activity to listener classes, and updateMediaStore writes
 * given values into the MediaStore row named by the uri extra.
 */
package tallavik.banclk.bestcool;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.mp3.MP3AudioHeader;
import org.jaudiotagger.audio.mp3.MP3File;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.id3.ID3v1Tag;
import org.jaudiotagger.tag.id3.ID3v24Tag;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import tallavik.banclk.bestcool.util.StorageUtils;
import tallavik.banclk.bestcool.bean.AppConfig;

public class EditTags extends Activity {

    private final String logTag = "EditActivity";
    /**
     * These static defaults sit under the music directory. Every onCreate overwrites both with
     * storage root plus a preference value, and all instances share the result.
     */
    public static String albumArtPath = AppConfig.getMusicDirPath() + "/albumArt";
    public static String lyricPath = AppConfig.getMusicDirPath() + "/lyric";
    
    File sourceFile;

    TextView oldFilePathView;

    TextView oldTitleView;

    TextView oldArtistView;

    TextView oldAlbumView;

    TextView oldGenreView;

    EditText titleEdit;

    EditText artistEdit;

    EditText albumEdit;

    EditText genreEdit;

    String uri;

    String[] titles = null;

    String[] artists = null;

    String[] albums = null;
    String[] filePaths = null;
    String filePath;
    
    int listPosition;
    SharedPreferences preferences;

    Button saveButton;

    Button cancelButton;

    /**
     * This stays "unknown" when the file cannot be read as MP3 or carries no ID3 tag.
     */
    String genre = "unknown";

    int position;

    File oldArtFile, newArtFile, oldLyricFile, newLyricFile;

    ArrayList items = new ArrayList();

    WeakReference contextRef;

    Handler handler = new Handler();

    /**
     * The cast to MP3File throws for non-MP3 audio, and the catch-all absorbs this and every other
     * read error, leaving genre unchanged. ID3v2 wins over ID3v1 when both exist. The genre is
     * trimmed and lowercased, so " Rock " becomes "rock".
     */
    void readTags(String filename) {

        try {
            MP3File mp3File = (MP3File) AudioFileIO.read(new File(filename));
            MP3AudioHeader audioHeader = (MP3AudioHeader) mp3File.getAudioHeader();
            audioHeader.getTrackLength();
            boolean hasV1Tag = mp3File.hasID3v1Tag();
           
            if (mp3File.hasID3v2Tag()) {

                // getID3v2TagAsv24 presents any ID3v2 version as a v2.4 tag, so the frame id TCON
                // works regardless of version.
                ID3v24Tag v2Tag = mp3File.getID3v2TagAsv24();
                v2Tag.getFirst("TIT2").trim().toLowerCase();
                v2Tag.getFirst("TPE1").trim().toLowerCase();
                v2Tag.getFirst("TALB").trim().toLowerCase();
                genre = v2Tag.getFirst("TCON").trim().toLowerCase();

            } else if (hasV1Tag) {

                ID3v1Tag v1Tag = (ID3v1Tag) mp3File.getTag();

                v1Tag.getFirstTitle().trim().toLowerCase();
                v1Tag.getFirst(FieldKey.ARTIST).trim().toLowerCase();
                v1Tag.getFirst(FieldKey.ALBUM).trim().toLowerCase();
                genre = v1Tag.getFirstGenre().trim().toLowerCase();

            }

        } catch (Exception e) {
        }
    }

    /**
     * The update targets the single row at uri with no selection, setting the MIME type to
     * audio/mpeg and IS_MUSIC to true. uri is assigned in onCreate, so this must not be called
     * before it.
     */
    void updateMediaStore(String filename, String title, String artist,
            String albumText) {

        ContentValues values = new ContentValues();

        values.put(MediaStore.Audio.Media.DATA, filename);
        values.put(MediaStore.Audio.Media.TITLE, title);
        values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/mpeg");
        values.put(MediaStore.Audio.Media.ARTIST, artist);
        values.put(MediaStore.Audio.Media.ALBUM, albumText);
        values.put(MediaStore.Audio.Media.IS_MUSIC, true);

        getContentResolver().update(Uri.parse(uri), values, null, null);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The stored preference value is appended directly to the storage root, and the AppConfig
        // default is used when the key is absent.
        lyricPath = AppConfig.getStorageRoot() + preferences.getString("lryic path", AppConfig.lyricDirPath);
        albumArtPath = AppConfig.getStorageRoot() + preferences.getString("album path", AppConfig.albumArtDirPath);
        Log.e("ALBUMART_PATH",albumArtPath);
        Log.e("LRC_PATH",lyricPath);
        
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        titles = extras.getStringArray("mTitles");
        artists = extras.getStringArray("mArtists");
        albums = extras.getStringArray("mAlbums");
        position = extras.getInt("position");
        filePaths = extras.getStringArray("mFpath");
        uri = intent.getStringExtra("uri");
        // The extras must include mFpath and position, with position inside the array, or this
        // line throws.
        filePath = filePaths[position];
        listPosition = extras.getInt("Listpos");
        Log.e(logTag, "fdffilename:" + filePath);

        // This runs before the views are filled so that genre holds the file's value when it is
        // shown.
        readTags(filePath);

        // Find the text editor view inside the layout
        oldFilePathView = (TextView) findViewById(R.id.id3_old_filepath);

        oldTitleView = (TextView) findViewById(R.id.id3_old_title);

        oldArtistView = (TextView) findViewById(R.id.id3_old_artist);

        oldAlbumView = (TextView) findViewById(R.id.id3_old_album);

        oldGenreView = (TextView) findViewById(R.id.id3_old_genre);

        titleEdit = (EditText) findViewById(R.id.et_title);

        artistEdit = (EditText) findViewById(R.id.et_artist);

        albumEdit = (EditText) findViewById(R.id.et_album);

        genreEdit = (EditText) findViewById(R.id.et_genre);

        if (filePath != null)
            oldFilePathView.setText(filePath);
        
        // Each array is optional. When it is present, the label and the editor both start from the
        // same entry at position, passed through StorageUtils.reencode.
        if (titles != null) {
            oldTitleView.setText(StorageUtils.reencode(titles[position]));
            titleEdit.setText(StorageUtils.reencode(titles[position]));
        }
        if (artists != null) {
            oldArtistView.setText(StorageUtils.reencode(artists[position]));
            artistEdit.setText(StorageUtils.reencode(artists[position]));
        }
        if (albums != null) {
            oldAlbumView.setText(StorageUtils.reencode(albums[position]));
            albumEdit.setText(StorageUtils.reencode(albums[position]));
        }
        if (genre != null) {
            oldGenreView.setText(StorageUtils.reencode(genre));
            genreEdit.setText(StorageUtils.reencode(genre));
        }
        saveButton = (Button) findViewById(R.id.btn_save);

        cancelButton = (Button) findViewById(R.id.btn_cancel);

        saveButton.setOnClickListener(new EditTagsSaveListener(this));

        cancelButton.setOnClickListener(new EditTagsCloseListener(this));
    }

}
