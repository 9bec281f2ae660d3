/*
 * List adapter over a cursor of local songs. Each row shows title, artist, formatted duration, a
 * 1-based index and a favorite checkbox. The constructor sets checkedStates to false for each
 * cursor row, then marks true each position whose id in songIds appears among the favorites in the
 * music database named by the prefix. songIds, artists and songTitles are indexed by the same
 * position as the cursor. Each bound checkbox gets a SongFavoriteToggleListener for its position,
 * and updateFavorite writes a position's state from the map back to that database.
 */
package tallavik.banclk.bestcool.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.HashMap;

import tallavik.banclk.bestcool.R;
import tallavik.banclk.bestcool.database.MusicDbHelper;
import tallavik.banclk.bestcool.util.StorageUtils;

public class LocalSongsAdapter extends BaseAdapter {
    public HashMap checkedStates;
    private Context context;
    private Cursor cursor;
    private String[] artists;
    private String[] songTitles;

    private int[] songIds;
    private MusicDbHelper initDbHelper;
    MusicDbHelper updateDbHelper;
    private Cursor favoriteCursor;

    /**
     * Maps a position to the checkbox last bound to it. Because views are recycled, one checkbox
     * can sit under several positions.
     */
    HashMap checkBoxes;
    /**
     * Ids read from column 2 of the favorites cursor, filled only in the constructor.
     */
    int[] favoriteIds;

    private String dbPrefix;


    public LocalSongsAdapter(Context context, Cursor cursor, int[] songIds, String dbNamePrefix, String[] artists, String[] songTitles) {
        this.context = context;
        this.cursor = cursor;
        this.songIds = songIds;
        dbPrefix = dbNamePrefix;
        this.artists = artists;
        this.songTitles = songTitles;
        checkedStates = new HashMap();
        for (int i = 0; i < this.cursor.getCount(); i++) {
            checkedStates.put(i, false);
        }

        checkBoxes = new HashMap();
        initDbHelper = new MusicDbHelper(this.context, dbPrefix + ".db", null, 1);
        favoriteCursor = initDbHelper.queryFavorites();

        if (favoriteCursor != null) {
            favoriteCursor.moveToFirst();
            // If queryFavorites returns null, favoriteIds stays null and no row starts checked.
            favoriteIds = new int[favoriteCursor.getCount()];
            // For each favorite id, every song position is compared, so the work is favorites
            // times songs. If several positions share that id, all of them start checked.
            for (int i = 0; i < favoriteCursor.getCount(); i++) {
                favoriteIds[i] = favoriteCursor.getInt(2);
                for (int position = 0; position < this.cursor.getCount(); position++) {
                    if (songIds[position] == favoriteIds[i]) {
                        checkedStates.put(position, true);
                    }
                }
                favoriteCursor.moveToNext();
            }
        }

        // The helper is closed right after the states are set; updateFavorite opens its own helper
        // on each call.
        if (initDbHelper != null) {
            initDbHelper.closeDatabase();
            initDbHelper = null;
        }
    }

    /**
     * Takes milliseconds. For example, 125000 gives 125 seconds, so 2 minutes and 5 seconds, shown
     * as "02:05". Minutes are reduced mod 60, so 3725000 ms (62 minutes 5 seconds) also shows
     * "02:05".
     */
    public String formatDuration(int duration) {
        int minutes = (duration / 1000) / 60;
        int seconds = (duration / 1000) % 60;
        return String.format("%02d:%02d", minutes % 60, seconds);
    }

    public HashMap getCheckBoxes() {
        return checkBoxes;
    }

    public HashMap getCheckedStates() {
        return checkedStates;
    }

    /**
     * Looks up the song by its id. If a row exists, an unchecked state clears the favorite flag
     * and deletes by title, while a checked state updates the row by id with artist, song and
     * isfavorite 1. If no row exists, an unchecked state only clears the flag, while a checked
     * state inserts a new favorite row.
     */
    public void updateFavorite(int pos) {
        updateDbHelper = new MusicDbHelper(context, dbPrefix + ".db", null, 1);
        Cursor cursorSong = updateDbHelper.queryByEnjoyId(songIds[pos]);

        if (cursorSong != null && cursorSong.getCount() != 0) {
            cursorSong.moveToNext();

            ContentValues inValues = new ContentValues();

            if (!(boolean) checkedStates.get(pos)) {
                updateDbHelper.clearFavorite(songIds[pos]);
                updateDbHelper.deleteBySong(songTitles[pos]);
            } else {
                inValues.put("enjoy_id", songIds[pos]);
                inValues.put("isfavorite", 1);
                inValues.put("artist", artists[pos]);
                inValues.put("song", songTitles[pos]);

                updateDbHelper.updateByPlayId(inValues, songIds[pos]);

            }

        } else {
            ContentValues newValues = new ContentValues();
            if (!(boolean) checkedStates.get(pos)) {
                updateDbHelper.clearFavorite(songIds[pos]);
            } else {
                newValues.put("artist", artists[pos]);
                newValues.put("song", songTitles[pos]);
                newValues.put("enjoy_id", songIds[pos]);
                newValues.put("isfavorite", 1);
                updateDbHelper.insertMusic(newValues);
            }
        }


        if (cursorSong != null) {
            cursorSong.close();
        }

        if (updateDbHelper != null) {
            updateDbHelper.closeDatabase();
            updateDbHelper = null;
        }

    }


    public int getCount() {
        return cursor.getCount();
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        SongItemHolder holder = null;
        // The cursor is moved first because the columns read below come from its current row.
        cursor.moveToPosition(position);
        if (convertView == null) {
            holder = new SongItemHolder(this);
            convertView = LayoutInflater.from(context).inflate(R.layout.local_songs_item, null);
            holder.titleView = (TextView) convertView.findViewById(R.id.songs_title);
            holder.artistView = (TextView) convertView.findViewById(R.id.songs_Artist);
            holder.durationView = (TextView) convertView.findViewById(R.id.songs_Size);
            holder.positionView = (TextView) convertView.findViewById(R.id.songs_pos);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.songs_Favorite);
            convertView.setTag(holder);
        } else {
            holder = (SongItemHolder) convertView.getTag();
        }

        // Column 1 holds the title, column 2 the artist, and column 5 the duration in milliseconds
        // passed to formatDuration.
        holder.titleView.setText(StorageUtils.reencode(cursor.getString(1)));
        holder.artistView.setText(StorageUtils.reencode(cursor.getString(2)));
        holder.durationView.setText(formatDuration(cursor.getInt(5)));
        holder.positionView.setText((position + 1) + ".");
        checkBoxes.put(position, holder.checkBox);

        // The map supplies the state, so a recycled checkbox shows this row's state rather than
        // the previous row's.
        holder.checkBox.setChecked((boolean) checkedStates.get(position));

        holder.checkBox.setOnClickListener(new SongFavoriteToggleListener(this, position));
        return convertView;
    }

}
