/*
 * Shows a list of Playlist search results as an expandable list in which each result is a group
 * with exactly one child row. The group row shows "title - artist" and the size. The child row
 * shows title, artist and album, with play and download buttons whose listeners receive this
 * adapter and the group position. childItems is the same list object as groupItems, so a group and
 * its child both read the Playlist at the group position. Rows are recycled through holder objects
 * kept as view tags, and a static replaceAll helper substitutes one substring for another
 * throughout a string.
 */
package tallavik.banclk.bestcool.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.List;

import tallavik.banclk.bestcool.R;
import tallavik.banclk.bestcool.bean.Playlist;
import tallavik.banclk.bestcool.bean.TextPair;
import tallavik.banclk.bestcool.search.LinkCheckListener;

public class SearchExpandableAdapter extends BaseExpandableListAdapter implements LinkCheckListener {
    Context context;
    public List<Playlist> groupItems;
    /**
     * Set to the same list object as groupItems in the constructor, so it is indexed by group
     * position, not child position.
     */
    public List childItems;
    public TextPair searchQuery = new TextPair();
    public int selectedIndex = 1;
    String currentUrl;

    String songArtist;

    String songTitle, songAlbum;
    /**
     * Overwritten on every getChildView call, so these hold the buttons of the most recently bound
     * child row.
     */
    Button playButton, downloadButton;

    public SearchExpandableAdapter(Context ctx, List results, String url) {
        context = ctx;
        groupItems = results;
        currentUrl = url;
        // Sharing the results list means each group's single child shows the same Playlist as its
        // group row.
        childItems = groupItems;
    }

    @Override
    public void onLinkCheckStarted() {
    }

    @Override
    public void onLinkFound(String url) {

    }

    @Override
    public void onLinkChecked(boolean failed) {
    }


    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // childPosition is ignored because each group has one child, the entry at the group's own
        // index.
        return childItems.get(groupPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return groupPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        SongHolder songHolder;
        View rowView;
        // A row is inflated only when there is no view to recycle; its looked-up views are cached
        // in a SongHolder tag so later binds skip findViewById.
        if (convertView == null) {
            songHolder = new SongHolder(this);
            rowView = LayoutInflater.from(context).inflate(R.layout.list_child, null);
            songHolder.titleView = (TextView) rowView.findViewById(R.id.tvTitle);
            songHolder.artistView = (TextView) rowView.findViewById(R.id.tvArtist);
            songHolder.albumView = (TextView) rowView.findViewById(R.id.tvAlbum);
            rowView.setTag(songHolder);
        } else {
            songHolder = (SongHolder) convertView.getTag();
            rowView = convertView;
        }
        // The buttons are looked up on every bind, recycled or not, so the fields refer to this
        // row's buttons.
        playButton = (Button) rowView.findViewById(R.id.btnPlay);
        downloadButton = (Button) rowView.findViewById(R.id.btnDownload);
        // A position outside the list yields null here, and in that case the text views keep
        // whatever they showed before.
        Playlist p = getChildItem(groupPosition);
        if (p != null) {
            songHolder.titleView.setText(p.title);
            // An empty singer string falls back to the UNKNOWN_ARTIST string resource.
            songHolder.artistView.setText(p.singer.length() > 0 ? p.singer : context.getResources().getString(R.string.UNKNOWN_ARTIST));
            songHolder.albumView.setText(p.album);

        }
        // New listeners are attached on every bind so a recycled row's buttons act on its current
        // position rather than the one it showed before.
        playButton.setOnClickListener(new SearchPlayListener(this, groupPosition));
        downloadButton.setOnClickListener(new SongDownloadListener(this, groupPosition, p));

        return rowView;
    }


    @Override
    public int getChildrenCount(int groupPosition) {
        // Each result group always has exactly one child.
        return 1;
    }


    @Override
    public Object getGroup(int groupPosition) {
        return groupItems.get(groupPosition);
    }


    @Override
    public int getGroupCount() {
        return groupItems.size();
    }


    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, which is why hasStableIds returns false: an id follows the
        // position, not the item, when the list changes.
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ResultHolder groupHolder;
        View rowView;
        if (convertView == null) {
            groupHolder = new ResultHolder(this);
            rowView = LayoutInflater.from(context).inflate(R.layout.search_item, null);
            groupHolder.infoView = (TextView) rowView.findViewById(R.id.search_info);
            groupHolder.sizeView = (TextView) rowView.findViewById(R.id.search_size);
            rowView.setTag(groupHolder);
        } else {
            groupHolder = (ResultHolder) convertView.getTag();
            rowView = convertView;
        }
        Playlist p = getGroupItem(groupPosition);
        if (p != null) {
            // In search_item, search_info gets "title - artist" and search_size
            // gets the size.
            groupHolder.infoView.setText(p.title + " - " + (p.singer.length() > 0 ? p.singer : context.getResources().getString(R.string.UNKNOWN_ARTIST)));
            groupHolder.sizeView.setText(p.size);
        }
        return rowView;
    }

    /**
     * Returns null instead of throwing for a position the list can't supply.
     */
    public Playlist getGroupItem(int groupPosition) {
        try {
            return groupItems.get(groupPosition);
        } catch (Exception e) {
            return null;
        }
    }


    /**
     * Looks up by index in the same list as the groups; any exception, such as an out-of-range
     * index or a non-Playlist element, yields null.
     */
    public Playlist getChildItem(int childPosition) {
        try {
            return (Playlist) childItems.get(childPosition);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Replaces every occurrence of oldStr in source with newStr.
     */
    public static String replaceAll(String source, String oldStr, String newStr) {
        int b;
        if (source == null) {
            return null;
        }
        int a = 0;
        int i = source.indexOf(oldStr, 0);
        // With no match, the source string itself is returned without any copying.
        if (i >= 0) {
            char[] bytes = source.toCharArray();
            char[] newBytes = newStr.toCharArray();
            int oLength = oldStr.length();
            StringBuffer buffer = new StringBuffer(bytes.length);
            buffer.append(bytes, a, i).append(newBytes);
            a = i + oLength;
            // Copies the text between matches, plus newStr, into the buffer, and starts each
            // search just past the previous match so replacements never overlap. For example,
            // replaceAll("a-b-c", "-", "+") finds '-' at 1 and appends "a+", then resumes at 2. It
            // finds 3 and appends "b+", resumes at 4, finds none, and appends "c" to give "a+b+c".
            while (true) {
                b = source.indexOf(oldStr, a);
                // With a non-empty oldStr, a is at least 1 here, so indexOf returns -1 or a value
                // of at least a; this ends the loop once no match remains and appends the tail.
                if (b <= 0) {
                    return buffer.append(bytes, a, bytes.length - a).toString();
                }
                buffer.append(bytes, a, b - a).append(newBytes);
                a = b + oLength;
            }
        } else {
            return source;
        }
    }
}
