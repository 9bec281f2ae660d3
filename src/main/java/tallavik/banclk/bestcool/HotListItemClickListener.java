/*
 * Starts a Search for the key of the tapped hot-list entry.
 */
package tallavik.banclk.bestcool;

import android.view.View;
import android.widget.AdapterView;

import tallavik.banclk.bestcool.bean.ConfigItem;

class HotListItemClickListener implements AdapterView.OnItemClickListener {
	
	final HotList hotList;
	
	HotListItemClickListener (HotList hotList){
		this.hotList=hotList;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Any exception from the adapter lookup or the launch is printed and swallowed, so a
		// failing tap leaves the screen unchanged.
		try {
			ConfigItem item = hotList.adapter.getItem(position);
			Search.launch(hotList, item.getKey());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
