/*
 * Adapts HotList's items list to a list view, one row per ConfigItem showing a 1-based rank, the
 * item's key as title and its value as artist. The adapter keeps no copy of the data; count,
 * lookup and row building all read hotList.items at call time.
 */
package tallavik.banclk.bestcool;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import tallavik.banclk.bestcool.bean.ConfigItem;

/**
 * Reads HotList.items directly, so any change to that list must be followed by
 * notifyDataSetChanged. addItem does this.
 */
class HotListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    final HotList hotList;

    public HotListAdapter(HotList hotList, Context context) {
        this.hotList = hotList;
        inflater = LayoutInflater.from(context);
    }

    public ConfigItem getItem(int i) {
        return (ConfigItem)hotList.items.get(i);
    }

    public void addItem(ConfigItem item) {
        hotList.items.add(item);
        notifyDataSetChanged();
    }

    public int getCount() {
        return hotList.items.size();
    }

    /**
     * The row position serves as the id.
     */
    public long getItemId(int i) {
        return i;
    }

    public View getView(int i, View view, ViewGroup parent) {
        View convertView;
        // A recycled row is reused as it is and only its three text views are rewritten, so every
        // shown field must be set on each call.
        if (view == null) {
            convertView = hotList.getLayoutInflater().inflate(R.layout.hot_main_layout, null);
        } else {
            convertView = view;
        }
        ConfigItem item = (ConfigItem)hotList.items.get(i);
        TextView numTv = (TextView)convertView.findViewById(R.id.hot_songs_num);
        // Position 0 shows as "1. " and position 4 as "5. ".
        numTv.setText((i+1) + ". ");
        TextView titleTv = (TextView)convertView.findViewById(R.id.hot_Title);
        titleTv.setText(item.getKey());
        TextView artistTv = (TextView)convertView.findViewById(R.id.hot_Artist);
        artistTv.setText(item.getValue());
        return convertView;
    }
}
