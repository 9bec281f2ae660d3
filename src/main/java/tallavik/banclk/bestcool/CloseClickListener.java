package tallavik.banclk.bestcool;

import android.view.View;

class CloseClickListener implements View.OnClickListener {

    final LocalDirectory directory;

    CloseClickListener(LocalDirectory directory) {

        this.directory = directory;
    }

    @Override
    public void onClick(View v) {

        // Closes only this activity; the process keeps running.
        directory.finish();

    }

}
