package tallavik.banclk.bestcool;

import android.app.ListActivity;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The chart categories. The rows follow the branches of HotMainItemClickListener, which opens the
 * tapped one in HotList.
 */
public class HotMain extends ListActivity {

	List categories = new ArrayList();
	/**
	 * The key HotList passes tag charts with: 1 reads them with SongListSearchTask.
	 */
	int tagMode = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		categories.add("English pop");
		categories.add("Chinese pop");
		categories.add("Web billboard");
		categories.add("UK");
		categories.add("乡村");
		categories.add("拉丁");
		categories.add("爵士");
		categories.add("摇滚");
		categories.add("电子音乐");
		categories.add("嘻哈");
		categories.add("英语");
		categories.add("法语");
		categories.add("德语");
		categories.add("西班牙语");
		categories.add("意大利语");
		categories.add("日语");
		categories.add("韩语");
		categories.add("印度语");
		setListAdapter(new ArrayAdapter(this,
				android.R.layout.simple_list_item_1, categories));
		getListView().setOnItemClickListener(new HotMainItemClickListener(this));
	}
}
