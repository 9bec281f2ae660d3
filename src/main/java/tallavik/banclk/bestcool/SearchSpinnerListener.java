/*
 * Switches Search between two modes when the spinner selection changes, looking up the selected
 * position in AppConfig.romanNumerals. Selecting "I" sets searchMode 1 and clears songResults;
 * "II" sets mode 2 and clears searchList; both hide the artist layout and refresh the matching
 * adapter. Any other entry changes nothing.
 */
package tallavik.banclk.bestcool;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import tallavik.banclk.bestcool.bean.AppConfig;

class SearchSpinnerListener implements AdapterView.OnItemSelectedListener {

    final Search search;

    SearchSpinnerListener(Search parent) {
        search = parent;
    }

    public void onItemSelected(AdapterView adapterview, View view, int position, long id) {
        if (AppConfig.romanNumerals[position] == "I") {
            if (search.artistLayout.getVisibility() == View.VISIBLE)
                search.artistLayout.setVisibility(View.GONE);
            // songResults is static on Search, so clearing it empties the shared list, which
            // songAdapter then redraws.
            if (Search.songResults != null) {
                Search.songResults.clear();
                if (search.songAdapter != null)
                    search.songAdapter.notifyDataSetChanged();
            }
            search.searchMode = 1;
            Toast.makeText(search, "I selected.", Toast.LENGTH_SHORT).show();
        } else if (AppConfig.romanNumerals[position] == "II") {
            if (search.artistLayout.getVisibility() == View.VISIBLE)
                search.artistLayout.setVisibility(View.GONE);
            if (search.searchList != null) {
                search.searchList.clear();
                if (search.resultAdapter != null)
                    search.resultAdapter.notifyDataSetChanged();
            }
            search.searchMode = 2;
            Toast.makeText(search, "II selected.", Toast.LENGTH_SHORT).show();
        }
    }

    public void onNothingSelected(AdapterView adapterview) {
    }
}
