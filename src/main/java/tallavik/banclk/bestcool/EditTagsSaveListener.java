package tallavik.banclk.bestcool;

import android.view.View;

class EditTagsSaveListener implements View.OnClickListener {

	final EditTags tags;
	EditTagsSaveListener (EditTags t){
		this.tags=t;
	}

	@Override
	public void onClick(View v) {
		// The task casts its parameters to Void[], so it is started with a typed empty array.
		new TagWriteTask(tags).execute(new Void[0]);
	}

}
