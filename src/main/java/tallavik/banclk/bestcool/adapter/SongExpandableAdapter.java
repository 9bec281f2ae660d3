/*
 * Shows SongInfo entries as an expandable list in which each group has one child row. Group data
 * comes from the songs list and child data from a separate details list at the same index. Group
 * rows show "title - artist" and the size; child rows show title, artist and album, with play and
 * download buttons whose listeners receive this adapter and the group position. The songs list and
 * both button fields are static, so every instance shares them and they are replaced by the latest
 * constructor call or child bind. Rows are recycled through holder objects kept as view tags.
 */
package tallavik.banclk.bestcool.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import tallavik.banclk.bestcool.R;
import tallavik.banclk.bestcool.bean.SongInfo;

public class SongExpandableAdapter extends BaseExpandableListAdapter {
    Context context;
    /**
     * Static: creating another adapter replaces this list for all instances, including ones still
     * attached to a list view.
     */
    public static List songs;
    List<SongInfo> childItems;
    /**
     * Reassigned on every child bind, so afterwards they point at the last bound row's buttons.
     */
    public static Button playButton;
    public static Button downloadButton;
    /**
     * Maps a group position, as a boxed Integer, to the play button last bound for that group; a
     * recycled button can appear under more than one key.
     */
    HashMap playButtonMap;
    String songTitle;
    String songArtist;
    String songAlbum;

    public SongExpandableAdapter(Context ctx, List groupItems, List details) {
        playButtonMap = new HashMap();
        context = ctx;
        songs = groupItems;
        // details needs an entry at every group index, since getChildView reads it by group
        // position.
        childItems = details;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // childPosition is ignored because each group has exactly one child, taken from childItems
        // at the group index.
        return childItems.get(groupPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return groupPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        SongChildHolder childHolder;
        View childView;
        if (convertView == null) {
            childHolder = new SongChildHolder(this);
            childView = LayoutInflater.from(context).inflate(R.layout.list_child, null);
            childHolder.titleView = (TextView) childView.findViewById(R.id.tvTitle);
            childHolder.artistView = (TextView) childView.findViewById(R.id.tvArtist);
            childHolder.albumView = (TextView) childView.findViewById(R.id.tvAlbum);
            childView.setTag(childHolder);
        } else {
            childHolder = (SongChildHolder) convertView.getTag();
            childView = convertView;
        }
        playButton = (Button) childView.findViewById(R.id.btnPlay);
        downloadButton = (Button) childView.findViewById(R.id.btnDownload);
        // The entry is overwritten each time this group's child row is bound and is never removed.
        playButtonMap.put(groupPosition, playButton);
        childHolder.titleView.setText(childItems.get(groupPosition).getTitle());
        childHolder.artistView.setText(childItems.get(groupPosition).getArtist());
        childHolder.albumView.setText(childItems.get(groupPosition).getAlbum());
        // Listeners are replaced on every bind so recycled buttons act on the current group
        // position.
        playButton.setOnClickListener(new MiniPlayListener(this, groupPosition));
        downloadButton.setOnClickListener(new DownloadInsertListener(this, groupPosition));
        return childView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return songs.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return songs.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        SongGroupHolder groupHolder;
        View groupView;
        if (convertView == null) {
            groupHolder = new SongGroupHolder(this);
            groupView = LayoutInflater.from(context).inflate(R.layout.search_item, null);
            groupHolder.infoView = (TextView) groupView.findViewById(R.id.search_info);
            groupHolder.sizeView = (TextView) groupView.findViewById(R.id.search_size);
            groupView.setTag(groupHolder);
        } else {
            groupHolder = (SongGroupHolder) convertView.getTag();
            groupView = convertView;
        }
        // Elements of songs must be SongInfo; a failed cast or lookup is printed, and the row
        // keeps its earlier text instead of stopping the list.
        try {
            groupHolder.infoView.setText(((SongInfo) songs.get(groupPosition)).getTitle() + " - " + ((SongInfo) songs.get(groupPosition)).getArtist());
            groupHolder.sizeView.setText(((SongInfo) songs.get(groupPosition)).getSize());
        } catch (Exception e) {
            e.printStackTrace();

        }
        return groupView;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, so they can't stay attached to an item when the list changes.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
