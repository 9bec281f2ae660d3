/*
 * List adapter for artists, where each row shows a name, a count and a favorite checkbox.
 * Favorites are stored in an artist database named from the prefix. The constructor opens a cursor
 * over that database, and getView scans it on each bind to check rows whose name is saved.
 * checkedStates holds one boolean per position. getView and ArtistFavoriteToggleListener write it,
 * and updateArtist reads it to insert or delete the artist and then requery the cursor.
 */
package tallavik.banclk.bestcool.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.HashMap;

import tallavik.banclk.bestcool.R;
import tallavik.banclk.bestcool.database.ArtistDbHelper;
import tallavik.banclk.bestcool.util.StorageUtils;

public class ArtistsAdapter extends BaseAdapter{
	private Context context;
	private String[] artistNames;
	private int[] artistCounts;
	Cursor cursor;
	private Cursor artistRows;
	private ArtistDbHelper artistDbHelper;
	private ArtistDbHelper updateDbHelper;
	private String[] cursorNames;
	public HashMap checkedStates;
	private String dbPrefix;
	HashMap checkBoxes;
	
	public ArtistsAdapter(Context context,String[] artistNames,int[] artistCounts, String dbNamePrefix, Cursor artistRows) {
		this.context  = context;
		this.artistNames = artistNames;
		this.artistCounts = artistCounts;
		this.dbPrefix = dbNamePrefix;
		this.artistRows = artistRows;
		artistDbHelper = new ArtistDbHelper(this.context,dbPrefix +"artist.db",null,1);
		// The saved-artist cursor is queried once and rescanned on each getView; updateArtist
		// requeries it after each change.
		this.cursor = artistDbHelper.queryArtists();
		// Keys cover 0 to artistRows.getCount()-1, while getCount reports artistNames.length.
		// getView unboxes the entry for every shown position, so artistRows must have at least as
		// many rows as artistNames.
		checkedStates = new HashMap();
		for (int i=0;i<this.artistRows.getCount();i++) {
			checkedStates.put(i,false);
		}
		
		checkBoxes = new HashMap();
	}
	
	/**
	 * Opens a second helper on the same database. If the table has rows, an unchecked state
	 * deletes the artist by name and a checked state inserts it. If the table is empty, the artist
	 * is inserted whatever the state.
	 */
	public void updateArtist(int pos) {
		updateDbHelper = new ArtistDbHelper(this.context,dbPrefix+"artist.db",null,1);
		Cursor cursorUp = updateDbHelper.queryArtists();

		if (cursorUp != null && cursorUp.getCount() != 0) {
			cursorUp.moveToNext();
			ContentValues inValues = new ContentValues();


			if (!(boolean) checkedStates.get(pos)) {
				updateDbHelper.deleteArtist(artistNames[pos]);
			}
			else {
				inValues.put("artistname",artistNames[pos]);
				updateDbHelper.insertArtist(inValues);
			}

		}
		else {
			ContentValues newValues = new ContentValues();
			newValues.put("artistname",artistNames[pos]);
			updateDbHelper.insertArtist(newValues);
		}
		cursorUp.close();
		updateDbHelper.close();
		// Requerying refreshes the cursor that getView scans, so the next bind sees the insert or
		// delete.
		cursor.requery();
	}
	
	public int getCount() {
		return artistNames.length;
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ArtistItemHolder holder = null;
		if (convertView == null) {
			holder = new ArtistItemHolder(this);
			convertView = LayoutInflater.from(context).inflate(R.layout.artist_directory_item, null);
			holder.titleView = (TextView)convertView.findViewById(R.id.artist_title);
			holder.countView = (TextView)convertView.findViewById(R.id.artist_counts);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.artist_Favorite);
			convertView.setTag(holder);
		}
		else {
			holder = (ArtistItemHolder) convertView.getTag();
	    }
		
		// The brackets are stripped from the stored array entry itself. Later name matches in
		// getView and the names updateArtist saves or deletes both use the stripped form.
		if (artistNames[position].contains("<") || artistNames[position].contains(">")) {
			artistNames[position] = artistNames[position].replace("<", "");
			artistNames[position] = artistNames[position].replace(">", "");
		}
		
		holder.titleView.setText(StorageUtils.reencode(artistNames[position]));
		holder.countView.setText(artistCounts[position]+"");
		// A new listener is attached on each bind, so a recycled checkbox toggles the position it
		// currently shows.
		holder.checkBox.setOnClickListener(new ArtistFavoriteToggleListener(this, position));
	
		// Each bind walks every saved row and compares column 1 with this row's name. A match sets
		// the state to true, but no mismatch clears it. For names {A, B} with only B saved,
		// binding position 1 sets its entry to true, while position 0 keeps whatever value it had.
		if (cursor != null) {
			cursor.moveToFirst();
			cursorNames = new String[cursor.getCount()];
			
			for (int i=0;i<cursor.getCount();i++) {
				cursorNames[i] = cursor.getString(1);
				if (cursorNames[i].equals(artistNames[position])) {
					holder.checkBox.setChecked(true);
					checkedStates.put(position, true);	
				}
			cursor.moveToNext();	
			}
		}	

		// The map decides the final check state, so a recycled checkbox still showing another
		// row's state is reset here.
		holder.checkBox.setChecked((boolean) checkedStates.get(position));
		
		return convertView;
	}
}
