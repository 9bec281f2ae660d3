/*
 * Runs after a delete is confirmed: it removes the selected file through the activity, then
 * rebuilds the list for whichever list code launched that activity. Each code picks a title and a
 * data source. MediaStore queries serve local songs, downloads and one artist's songs, while
 * dbHelper cursors serve played and favorite songs. All state is read from and written to the
 * activity reached through holder.menu.activity.
 */
package tallavik.banclk.bestcool;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;

import tallavik.banclk.bestcool.bean.AppConfig;

/**
 * After the delete is confirmed, removes the selected song and reloads the list for the code
 * stored under LocalAct.KEY_ITEM.
 */
class DeleteYesListener implements DialogInterface.OnClickListener {

    final DeleteConfirmListener holder;

    DeleteYesListener(DeleteConfirmListener holder) {

        this.holder = holder;
    }

    @Override
    public void onClick(
            android.content.DialogInterface dialog,
            int item) {

        // Deleting first means the query that follows no longer returns the removed song.
        holder.menu.activity.deleteSong(holder.menu.activity.selectedPath);
        Bundle extras = holder.menu.activity
                .getIntent().getExtras();
        // The code is read again from the launching intent on every confirm, so the activity's
        // extras must still hold it.
        holder.menu.activity.bundleCode = extras
                .getInt(LocalAct.KEY_ITEM);

        Log.e("bundle_code=======>>>",
                holder.menu.activity.bundleCode
                        + "");
        if (holder.menu.activity.bundleCode == 100) {

            holder.menu.activity.pageBarTitle
                    .setText("Local Songs");
            // A null selection and null args take every audio row, newest _ID first.
            holder.menu.activity.queryMedia(
                    null, null,
                    MediaStore.Audio.Media._ID
                            + " DESC");
            holder.menu.activity.refreshList();
        } else if (holder.menu.activity.bundleCode == 102) {

            holder.menu.activity.pageBarTitle
                    .setVisibility(View.VISIBLE);
            Log.e("mPageBarTitle.getText()",
                    holder.menu.activity.pageBarTitle
                            .getText()
                            .toString());
            holder.menu.activity.pageBarTitle
                    .setText("All Played");
            Cursor c = holder.menu.activity.dbHelper
                    .queryPlayed();
            // The cursor is closed right after loadFromCursor, so the activity must take what it
            // needs before that call returns; this branch does not call refreshList.
            holder.menu.activity
                    .loadFromCursor(c,
                            "play_id");
            c.close();

        } else if (holder.menu.activity.bundleCode == 103) {
            Log.e("zhixinglema=====>>>",
                    "wocao");
            Log.e("favorite_title", ""
                    + extras
                    .getInt("fav_title"));

            // A fav_title of 1 hides both title-bar side views; any other value, including a
            // missing key read as 0, leaves them as they are.
            if (1 == extras
                    .getInt("fav_title")) {
                holder.menu.activity.titleLeftView
                        .setVisibility(View.GONE);
                holder.menu.activity.titleRightView
                        .setVisibility(View.GONE);
            }

            holder.menu.activity.pageBarTitle
                    .setText("Favorite Songs");
            Cursor c = holder.menu.activity.dbHelper
                    .queryFavorites();
            holder.menu.activity.loadFromCursor(
                    c, "enjoy_id");
            c.close();
            holder.menu.activity.refreshList();
        } else if (holder.menu.activity.bundleCode == 104) {
            // Code 104 only sets the title and reloads nothing.
            holder.menu.activity.pageBarTitle
                    .setText("Favorite Artists");
        } else if (holder.menu.activity.bundleCode == 105) {
            holder.menu.activity.pageBarTitle
                    .setText("My Downloads");
            // The trailing % makes LIKE a prefix match, so a music directory D matches every DATA
            // path that starts with D.
            String[] selectionArgs = {AppConfig.getMusicDirPath() + "%"};
            String selection = MediaStore.Audio.Media.DATA + " like ?";
            holder.menu.activity.queryMedia(selection, selectionArgs,
                    MediaStore.Audio.Media._ID
                            + " DESC");
            holder.menu.activity.refreshList();
        }
        //根据艺术家查询该艺术家下的所有歌曲。
        //判断跳转code
        if (holder.menu.activity.bundleCode == 1011) {
            holder.menu.activity.pageBarTitle
                    .setText("Artist Songs");
            Intent intent = holder.menu.activity
                    .getIntent();
            Bundle bundle = intent.getExtras();

            String mArtists = bundle
                    .getString("mArtists");

            //数据库没法识别'，所以需要要两个''代替一个'让数据库识别
            if (mArtists.contains("\'")) {
                mArtists = mArtists.replace("\'",
                        "\'\'");
            }
            Log.e("bbb", "bbbbbbbb---");
            //根据艺术家查询
            holder.menu.activity.queryMedia("artist = " + "'"
                    + mArtists + "'", null, null);
            holder.menu.activity.refreshList();
        }
    }
}
