/*
 * Binds a flat list of SongInfo entries to rows of the search_item layout, showing each song's
 * size and "title - artist". Rows are reused through RowHolder tags.
 */
package tallavik.banclk.bestcool.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import tallavik.banclk.bestcool.R;
import tallavik.banclk.bestcool.bean.SongInfo;

public class SongListAdapter extends BaseAdapter {
    private Context context;
    private List songs;
    private int viewType;

    public SongListAdapter(Context ctx, List groupItems, int type) {
        context = ctx;
        songs = groupItems;
        viewType = type;
    }

    @Override
    public int getCount() {
        return songs.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself as a boxed Integer, not the SongInfo at that position, so
        // callers only get the index back.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        RowHolder rowHolder;
        View rowView;
        // Views are inflated and looked up only for a new row; a recycled row reuses the holder
        // from its tag.
        if (convertView == null) {
            rowHolder = new RowHolder(this);
            rowView = LayoutInflater.from(context).inflate(R.layout.search_item, null);
            rowHolder.infoView = (TextView) rowView.findViewById(R.id.search_info);
            rowHolder.sizeView = (TextView) rowView.findViewById(R.id.search_size);
            rowView.setTag(rowHolder);
        } else {
            rowHolder = (RowHolder) convertView.getTag();
            rowView = convertView;
        }
        // Every element of songs must be a SongInfo, or this cast throws.
        rowHolder.sizeView.setText(((SongInfo) songs.get(pos)).getSize());
        rowHolder.infoView.setText(((SongInfo) songs.get(pos)).getTitle() + " - " + ((SongInfo) songs.get(pos)).getArtist());
        return rowView;
    }
}
