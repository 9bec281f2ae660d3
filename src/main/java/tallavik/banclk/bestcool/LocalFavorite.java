/*
 * Shows the favorites tab's fixed two-row menu through a SimpleAdapter that reuses the library's
 * local_item row layout. Row clicks go to an item listener built with this activity at
 * construction. The back key opens a non-cancelable exit dialog with finish, exit and cancel
 * buttons, the cancel listener also getting the dialog. The options menu offers the Setting
 * screen.
 */
package tallavik.banclk.bestcool;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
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

public class LocalFavorite extends Activity {
	ArrayList rows;
	private ListView listView;
    private SimpleAdapter adapter;	
    /**
     * Created with the activity instance before onCreate, so it exists before any view does.
     */
    AdapterView.OnItemClickListener itemClickListener = new LocalFavoriteItemClickListener(this);
     

  
    private void showExitDialog() {
        final View view = getLayoutInflater().inflate(R.layout.dialog_exit, null);
		Dialog dlg;
		Button closeButton, exitButton, cancelButton;
		dlg = new Dialog(LocalFavorite.this, R.style.dialog);
		// Without cancelability the dialog closes only through its buttons' listeners.
		dlg.setCancelable(false);
		dlg.setContentView(view);
		dlg.show();
		closeButton = (Button)view.findViewById(R.id.button1);
		exitButton = (Button)view.findViewById(R.id.button2);
		cancelButton = (Button)view.findViewById(R.id.button3);
		closeButton.setOnClickListener(new LocalFavoriteFinishListener(this));        		
		exitButton.setOnClickListener(new LocalFavoriteExitListener(this));
		cancelButton.setOnClickListener(new LocalFavoriteCancelListener(this, dlg));
        }

    /**
     * Adds to whatever rows already holds, so it runs once per onCreate; Favorite Songs gets
     * position 0 and Favorite Artists position 1.
     */
    public void loadRows(){
        HashMap<String, String> favoriteSongsRow = new HashMap<String, String>();
        favoriteSongsRow.put("row_title", "Favorite Songs");
        rows.add(favoriteSongsRow);
        HashMap<String, String> favoriteArtistsRow = new HashMap<String, String>();
        favoriteArtistsRow.put("row_title", "Favorite Artists");
        rows.add(favoriteArtistsRow);
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
        super.onCreate(savedInstanceState);
        setContentView(R.layout.favorite_page);
        listView = (ListView)findViewById(R.id.all_favorite_list);
        // Allocated before loadRows, which would otherwise fail on a null list.
        rows = new ArrayList();
        loadRows();
        // Maps each row's row_title value into the local_title view of each inflated row.
        adapter = new  SimpleAdapter(this,rows,R.layout.local_item,new String[]{"row_title"}, new int[]{R.id.local_title});        
        listView.setAdapter(adapter);        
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
        // Returns true for every item, including ones not matched by the switch.
        return true;
    }
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		boolean handled = true;

		// Consuming back keeps the activity open while the exit dialog decides.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showExitDialog();
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}
}
