/*
 * Shows the library tab's fixed menu. onCreate fills a list of four one-entry maps and binds it
 * through a SimpleAdapter to the local_item layout, and row clicks go to an item listener built
 * with this activity. The back key opens a non-cancelable exit dialog instead of leaving, and the
 * options menu leads to the Setting screen.
 */
package tallavik.banclk.bestcool;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class LocalDirectory extends Activity{
	/**
	 * Raw list of HashMap rows; it must be allocated before loadRows runs, which onCreate ensures.
	 */
	ArrayList rows;
	private ListView listView;
    private SimpleAdapter adapter;
    /**
     * Built while the activity is constructed, so the listener holds this activity before onCreate
     * runs.
     */
    AdapterView.OnItemClickListener itemClickListener = new LocalDirectoryItemListener(this);
    
    private void showExitDialog() {
            	View view = getLayoutInflater().inflate(R.layout.dialog_exit, null);
        		Dialog dlg;
        		Button closeButton, exitButton, cancelButton;
        		dlg = new Dialog(this, R.style.dialog);
        		// Not cancelable, so back or an outside touch cannot close it; only its three
        		// buttons' listeners act, and the cancel listener also receives the dialog.
        		dlg.setCancelable(false);
        		dlg.setContentView(view);
        		dlg.show();
        		closeButton = (Button)view.findViewById(R.id.button1);
        		exitButton = (Button)view.findViewById(R.id.button2);
        		cancelButton = (Button)view.findViewById(R.id.button3);
        		closeButton.setOnClickListener(new CloseClickListener(this));
        		exitButton.setOnClickListener(new ExitClickListener(this));
        		cancelButton.setOnClickListener(new DialogCancelListener(this, dlg));
            }

    /**
     * Appends to rows rather than replacing it, so a second call would list each entry twice; the
     * rows take positions 0 to 3 in the order added, and row_title is the key the adapter maps to
     * R.id.local_title.
     */
    public void loadRows(){
        HashMap<String, String> songsRow = new HashMap<String, String>();
        songsRow.put("row_title", "Songs");
        rows.add(songsRow);
        HashMap<String, String> artistsRow = new HashMap<String, String>();
        artistsRow.put("row_title", "Artists");
        rows.add(artistsRow);
        HashMap<String, String> playedRow = new HashMap<String, String>();
        playedRow.put("row_title", "All played");
        rows.add(playedRow);
        HashMap<String, String> downloadsRow = new HashMap<String, String>();
        downloadsRow.put("row_title", "My downloads");
        rows.add(downloadsRow);
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.e("class------->","LocalDirectory");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.local);
        rows = new ArrayList();
        listView = (ListView)findViewById(R.id.local_list);
        loadRows();
		// Built after loadRows so the adapter sees the filled list.
		adapter = new SimpleAdapter(this,rows,R.layout.local_item,new String[]{"row_title"}, new int[]{R.id.local_title});        
        listView.setAdapter(adapter);
        Log.e("list", "" + rows);
        listView.setOnItemClickListener(itemClickListener);
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.list_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
	        case R.id.Setting:
	            Intent intent = new Intent();
	            intent.setClass(this,Setting.class);
	            this.startActivity(intent);
	            break;
	        default:
	            break;
        }
        return true;
    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
				
				boolean handled = true;

				// Back is consumed here: handled stays true, so default handling never finishes
				// the activity; other keys go to the superclass.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					showExitDialog();
				} else {
					handled = super.onKeyDown(keyCode, event);
				}
				return handled;
			}
}
