/*
 * Click handler for a child song row of SongExpandableAdapter. It copies the row's title, artist
 * and album into the adapter's shared songTitle, songArtist and songAlbum fields, so the last
 * tapped row overwrites them. It then appends a history entry and inserts a download request
 * through the content resolver. A toast reports either the failure or the start.
 */
package tallavik.banclk.bestcool.adapter;

import android.content.ContentValues;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import tallavik.banclk.bestcool.R;
import tallavik.banclk.bestcool.database.HistoryDbHelper;
import tallavik.banclk.bestcool.download.DownloadQueueContract;

/**
 * Click on a child song row. It takes this row's fields, stores them as history and queues a
 * download.
 */
class DownloadInsertListener implements View.OnClickListener {
    final SongExpandableAdapter owner;
    final int position;

    DownloadInsertListener(SongExpandableAdapter adapter, int pos) {
        this.owner = adapter;
        position = pos;
    }

    @Override
    public void onClick(View view) {
        // The search already decoded the row's fields, so they are taken as they are.
        owner.songTitle = owner.childItems.get(position).getTitle();
        owner.songArtist = owner.childItems.get(position).getArtist();
        owner.songAlbum = owner.childItems.get(position).getAlbum();
        // The history helper is opened and closed within this click. The history write comes
        // before the queue insert and does not depend on it, so a failed insert still leaves a
        // history entry.
        HistoryDbHelper hisdbHelper = new HistoryDbHelper(owner.context, "historylist.db", null, 1);
        ContentValues values = new ContentValues();
        values.put("title", owner.songTitle);
        values.put("artist", owner.songArtist);
        values.put("album", owner.songAlbum);

        hisdbHelper.insertPlayHistory(values);
        hisdbHelper.closeDatabase();

        ContentValues contentValues = new ContentValues();
        contentValues.put("title", owner.songTitle);
        contentValues.put("artist", owner.songArtist);
        contentValues.put("album", owner.songAlbum);
        // The queue row starts with control 0. The uri column carries the row's id, and hint
        // reuses the title.
        contentValues.put("control", 0);
        contentValues.put("uri", owner.childItems.get(position).getId());
        contentValues.put("mimetype", "audio/mp3");
        contentValues.put("hint", owner.songTitle);
        Log.e("songTitle songArtist", owner.songTitle + "-" + owner.songArtist);

        // A null Uri from insert means the provider stored nothing. The method then shows the
        // error toast and returns before the started toast.
        if (owner.context.getContentResolver().insert(DownloadQueueContract.CONTENT_URI, contentValues) == null) {
            Toast.makeText(owner.context, R.string.ERR_DATABASE_FAILURE, Toast.LENGTH_LONG).show();
            return;
        }

        Toast.makeText(owner.context,
                owner.context.getString(R.string.INFO_DOWNLOAD_STARTED, owner.songTitle),
                Toast.LENGTH_LONG).show();
    }
}
