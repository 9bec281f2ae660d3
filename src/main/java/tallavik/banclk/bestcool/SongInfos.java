/*
 * Shows the song_info layout and keeps references to its options, title, artist, album and path
 * text views. They are found once in onCreate after setContentView, which must come first for
 * findViewById to find them.
 */
package tallavik.banclk.bestcool;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class SongInfos extends Activity {
	
	private TextView optionsView;
	private TextView titleView;
	private TextView artistView;
	private TextView albumView;
	private TextView pathView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.song_info);
		
		optionsView =  (TextView)findViewById(R.id.songinfo_options);
		titleView = (TextView) findViewById(R.id.songinfo_title);
		artistView = (TextView) findViewById(R.id.songinfo_artist);
		albumView = (TextView) findViewById(R.id.songinfo_album);
		pathView = (TextView) findViewById(R.id.songinfo_path);
	}

}
