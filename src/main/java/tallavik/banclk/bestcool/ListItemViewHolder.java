package tallavik.banclk.bestcool;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * View holder for a row of DownLoadCursorAdapter; newView fills the fields once per row.
 */
class ListItemViewHolder {
    TextView titleView;
    TextView errorView;
    TextView percentView;
    TextView artistView;
    TextView albumView;
    ImageView iconView;
    ProgressBar progressBar;
    ProgressBar pausedProgressBar;
    View downloadingBlock;
}
