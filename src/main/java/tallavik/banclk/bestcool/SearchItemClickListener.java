package tallavik.banclk.bestcool;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;

import java.net.URLEncoder;

class SearchItemClickListener implements AdapterView.OnItemClickListener,
        ExpandableListView.OnGroupClickListener {

    final Search search;

    SearchItemClickListener(Search search) {

        this.search = search;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v,
                            int position, long id) {

        // The position is stored in every mode, before the mode-specific work.
        search.pendingPosition = position;
        // Mode 2 URL-encodes the s and t values into selectedUrl. The URL must hold "&s=", "&t=" and
        // "&size=" in that order, or substring throws. For example "&s=a b&t=c&size=" turns "a b"
        // into "a+b".
        if (search.searchMode == 2) {
            if (search.songAdapter == null)
                return;
            search.selectedResult = search.songAdapter.getGroupItem(position);
            if (search.selectedResult == null) {
                return;
            }
            // 对链接中 s 和 t 参数的值进行 URL 编码
            final int sIndex = search.selectedResult.url
                    .indexOf("&s=");
            final int tIndex = search.selectedResult.url
                    .indexOf("&t=");
            final int sizeIndex = search.selectedResult.url
                    .indexOf("&size=");
            String sValue = search.selectedResult.url
                    .substring(sIndex + 3, tIndex);
            String tValue = search.selectedResult.url
                    .substring(tIndex + 3, sizeIndex);
            String encodedS = URLEncoder.encode(sValue);
            String encodedT = URLEncoder.encode(tValue);
            search.selectedUrl = Search.replaceAll(
                    search.selectedResult.url, sValue, encodedS);
            search.selectedUrl = Search.replaceAll(
                    search.selectedUrl, tValue, encodedT);
            Log.e("msr.url",
                    search.selectedUrl);
        }
        // Mode 1 copies the chosen song's fields. The position must be within searchList.
        if (search.searchMode == 1) {
            if (search.searchList == null) {
                return;
            }
            search.currentUrl = search.searchList.get(
                    position).getId();
            search.songTitle = search.searchList.get(
                    position).getTitle();
            search.songArtist = search.searchList.get(
                    position).getArtist();
            search.songAlbum = search.searchList.get(
                    position).getAlbum();
            Log.e("sontTitle", search.songTitle);
        }
        // Dialog 1 opens in every mode, including when neither branch ran.
        search.showDialog(1);
    }

    // A group tap opens the menu too; false lets the row expand its Play/Download child.
    @Override
    public boolean onGroupClick(ExpandableListView parent, View v,
                                int groupPosition, long id) {
        onItemClick(parent, v, groupPosition, id);
        return false;
    }
}
