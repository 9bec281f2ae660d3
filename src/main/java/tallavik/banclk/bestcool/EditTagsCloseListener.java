/*
 * Finishes the EditTags activity it was given whenever the attached view is clicked.
 */
package tallavik.banclk.bestcool;

import android.view.View;

class EditTagsCloseListener implements View.OnClickListener {

	final EditTags tags;
	EditTagsCloseListener (EditTags t){
		this.tags=t;
	}

	@Override
	public void onClick(View v) {
		tags.finish();
	}

}
