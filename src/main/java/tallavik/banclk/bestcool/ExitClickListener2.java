package tallavik.banclk.bestcool;

import android.app.Activity;
import android.view.View;

class ExitClickListener2 implements View.OnClickListener {

    final Activity directory;

    ExitClickListener2(Activity directory) {

        this.directory = directory;
    }

    @Override
    public void onClick(View v) {
        // Ends the whole process, not just this activity.
        System.exit(0);
        directory.finish();
    }
}
