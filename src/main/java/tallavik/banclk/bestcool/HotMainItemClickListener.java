/*
 * Maps a tapped row of HotMain's category list to a HotList screen, passing a fixed chart or
 * tag-search URL, a mode and a category number for that row. Rows 0 to 3 open chart pages with
 * mode 0. Rows 4 to 17 open tag searches with HotMain's current tagMode. Row position and category
 * number differ: the numbers run 0, 1, 3, 4, 6, 7, 8, 10, 11, 12, 14 to 20 and 22, skipping 2, 5,
 * 9, 13 and 21.
 */
package tallavik.banclk.bestcool;

import android.view.View;
import android.widget.AdapterView;

class HotMainItemClickListener implements AdapterView.OnItemClickListener {
    final HotMain hotMain;

    HotMainItemClickListener(HotMain hotMain) {
        this.hotMain = hotMain;
    }

    @Override
    public void onItemClick(AdapterView adapterView, View view, int position, long id) {
        // A position at or past categories.size() does nothing, and a position under the size but
        // above 17 matches no branch, so it also opens nothing.
        if (position < this.hotMain.categories.size()) {
            // The checks are separate ifs, but each one tests a single exact position, so at most
            // one fires per tap; for example, position 2 starts HotList with category 3, not 2.
            if (position == 0) {
                // Chart rows always pass 0 as the mode, whatever tagMode holds.
                HotList.start(this.hotMain, "http://music.sogou.com/song/enpop_1.html?w=02013000&dr=1", 0, 0);
            }
            if (position == 1) {
                HotList.start(this.hotMain, "http://music.sogou.com/song/chinesep_1.html?w=02013000&dr=1", 0, 1);
            }
            if (position == 2) {
                HotList.start(this.hotMain, "http://music.sogou.com/song/webbillboardp_1.html?w=02013000&dr=1", 0, 3);
            }
            if (position == 3) {
                HotList.start(this.hotMain, "http://music.sogou.com/song/ukp_1.html?w=02013000&dr=1", 0, 4);
            }
            if (position == 4) {
                // From here on, the mode is hotMain.tagMode read at tap time, so a change to
                // tagMode takes effect on the next tap.
                HotList.start(this.hotMain, "http://mp3.sogou.com/tag.so?query=%u4E61%u6751&w=02200000", this.hotMain.tagMode, 6);
            }
            if (position == 5) {
                HotList.start(this.hotMain, "http://mp3.sogou.com/tag.so?query=%u62C9%u4E01&w=02200000&dr=1", this.hotMain.tagMode, 7);
            }
            if (position == 6) {
                HotList.start(this.hotMain, "http://mp3.sogou.com/tag.so?query=%u7235%u58EB&w=02200000&dr=1", this.hotMain.tagMode, 8);
            }
            if (position == 7) {
                HotList.start(this.hotMain, "http://mp3.sogou.com/tag.so?query=%u6447%u6EDA&w=02200000&dr=1", this.hotMain.tagMode, 10);
            }
            if (position == 8) {
                HotList.start(this.hotMain, "http://mp3.sogou.com/tag.so?query=%u7535%u5B50%u97F3%u4E50&w=02200000&dr=1", this.hotMain.tagMode, 11);
            }
            if (position == 9) {
                HotList.start(this.hotMain, "http://mp3.sogou.com/tag.so?query=%u563B%u54C8&w=02200000&dr=1", this.hotMain.tagMode, 12);
            }
            if (position == 10) {
                HotList.start(this.hotMain, "http://mp3.sogou.com/tag.so?query=%u82F1%u8BED&w=02200000&dr=1", this.hotMain.tagMode, 14);
            }
            if (position == 11) {
                HotList.start(this.hotMain, "http://mp3.sogou.com/tag.so?query=%u6CD5%u8BED&w=02200000&dr=1", this.hotMain.tagMode, 15);
            }
            if (position == 12) {
                HotList.start(this.hotMain, "http://mp3.sogou.com/tag.so?query=%u5FB7%u8BED&w=02200000&dr=1", this.hotMain.tagMode, 16);
            }
            if (position == 13) {
                HotList.start(this.hotMain, "http://mp3.sogou.com/tag.so?query=%u897F%u73ED%u7259%u8BED&w=02200000&dr=1", this.hotMain.tagMode, 17);
            }
            if (position == 14) {
                HotList.start(this.hotMain, "http://mp3.sogou.com/tag.so?query=%u610F%u5927%u5229%u8BED&w=02200000&dr=1", this.hotMain.tagMode, 18);
            }
            if (position == 15) {
                HotList.start(this.hotMain, "http://mp3.sogou.com/tag.so?query=%u65E5%u8BED&w=02200000&dr=1", this.hotMain.tagMode, 19);
            }
            if (position == 16) {
                HotList.start(this.hotMain, "http://mp3.sogou.com/tag.so?query=%u97E9%u8BED&w=02200000&dr=1", this.hotMain.tagMode, 20);
            }
            if (position == 17) {
                // Position 17 is the last mapped row and passes category 22.
                HotList.start(this.hotMain, "http://mp3.sogou.com/tag.so?query=%u5370%u5EA6%u8BED&w=02200000&dr=1", this.hotMain.tagMode, 22);
            }
        }
    }
}
