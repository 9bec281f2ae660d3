/*
 * Serves as the launcher screen: four buttons open the local directory browser, search, the chart
 * list (HotMain) and the ringtone editor's selection screen. The options menu opens Setting. The
 * activity handles its own clicks by implementing View.OnClickListener, with one switch on the
 * view id.
 */
package tallavik.banclk.bestcool;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import java.util.ArrayList;

import tallavik.banclk.bestcool.editor.RingdroidSelectActivity;

public class Home extends Activity implements View.OnClickListener {

	public static String NOTIFY_ACTION = "tallavik.banclk.bestcool.notifyReceiver";

	public static int MODE_ONE = 1;

	public static int MODE_TWO = 2;
	AppValues appValues;
	String packageName; // 获取app包名

	private Button localButton;
	private Button searchButton;
	private Button chartButton;
	private Button ringButton;
	
	int count = 0;

	ArrayList items = new ArrayList();

	int selectedIndex = 0;

	@Override
	public void onClick(View v) {
		// The Intent variable i is declared in the first case and reused by the later ones because
		// a switch forms a single scope. A view id matching no case does nothing.
		switch (v.getId()) {
		case R.id.home_local:
			Intent i = new Intent();
			i.setClass(this, LocalDirectory.class);
			startActivity(i);
			break;
		case R.id.home_search:
			i = new Intent();
			i.setClass(this, Search.class);
			startActivity(i);
			break;
		case R.id.home_chart:
			i = new Intent();
			i.setClass(this, HotMain.class);
			startActivity(i);
			break;
		case R.id.home_ring:
			i = new Intent();
			i.setClass(this, RingdroidSelectActivity.class);
			startActivity(i);
			break;
			
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);
		// The cast requires the application class in the manifest to be AppValues, or onCreate
		// throws ClassCastException.
		appValues = (AppValues) getApplicationContext();
		packageName = this.getApplicationContext().getPackageName();
		
		localButton = (Button) findViewById(R.id.home_local);
		searchButton = (Button) findViewById(R.id.home_search);
		chartButton = (Button) findViewById(R.id.home_chart);
		ringButton = (Button)findViewById(R.id.home_ring);
		localButton.setOnClickListener(this);
		searchButton.setOnClickListener(this);
		chartButton.setOnClickListener(this);
		ringButton.setOnClickListener(this);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.list_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.Setting:
			Intent intent = new Intent();
			intent.setClass(this, Setting.class);
			startActivity(intent);
			break;

		}
		// Returning true marks every item as handled, including items that have no case.
		return true;
	}

}
