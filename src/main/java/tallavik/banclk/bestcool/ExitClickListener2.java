package tallavik.banclk.bestcool;

import android.view.View;

class ExitClickListener2 implements View.OnClickListener {

    final LocalDirectory directory;

    ExitClickListener2(LocalDirectory directory) {

        this.directory = directory;
    }

    @Override
    public void onClick(View v) {
        // Ends the whole process, not just this activity.
        System.exit(0);
        directory.finish();
    }
}
