package tallavik.banclk.bestcool;

import android.app.Activity;
import android.view.View;

class CloseClickListener implements View.OnClickListener {

    final Activity directory;

    CloseClickListener(Activity directory) {

        this.directory = directory;
    }

    @Override
    public void onClick(View v) {

        // Closes only this activity; the process keeps running.
        directory.finish();

    }

}
