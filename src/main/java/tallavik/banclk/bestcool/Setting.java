/*
 * Preference screen built from R.layout.setting for the download, lyric and album-art folders, a
 * song count, auto-fetch switches and notification settings. onCreate finds each preference by a
 * key read from string resources. It attaches this activity as change or click listener to some of
 * them and seeds summaries and texts from the default SharedPreferences, using fallback values.
 * While resumed, the activity also listens to SharedPreferences directly, and
 * onSharedPreferenceChanged refreshes the matching summary. onResume registers that listener and
 * onPause removes it, so summaries track only changes made while the screen is in front.
 */
package tallavik.banclk.bestcool;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.widget.Toast;

public class Setting extends PreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceChangeListener,
		Preference.OnPreferenceClickListener {
	/**
	 * Found in onCreate by key. Each must exist in the loaded hierarchy with this exact type,
	 * because the casts and the listener calls that follow rely on it.
	 */
	EditTextPreference downloadPathPref;
	EditTextPreference lyricPathPref;
	EditTextPreference albumPathPref;
	CheckBoxPreference autoLyricPref;
	CheckBoxPreference autoAlbumArtPref;
	ListPreference songNumberPref;

	ListPreference songsNotificationNumberPref;
	ListPreference artistsNotificationNumberPref;

	ListPreference songsNotificationDatePref;
	ListPreference artistsNotificationDatePref;
	/**
	 * Keys read from string resources in onCreate. Every key comparison in the callbacks uses
	 * these fields.
	 */
	private String downloadPathKey;
	private String lyricPathKey;
	private String albumPathKey;
	private String songNumberKey;
	private String autoLyricKey;
	private String autoAlbumArtKey;
	private String songsNotificationNumberKey;
	private String artistsNotificationNumberKey;
	private String songsNotificationNumberDateKey;
	private String artistsNotificationNumberDateKey;

	/**
	 * The default SharedPreferences, set in onCreate and used by the listener registration in
	 * onResume and onPause.
	 */
	SharedPreferences prefs = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must run before findPreference, which searches the hierarchy loaded here.
		addPreferencesFromResource(R.layout.setting);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		downloadPathKey = getString(R.string.download_path);
		lyricPathKey = getString(R.string.lryic_path);
		albumPathKey = getString(R.string.album_path);
		songNumberKey = getString(R.string.song_number);
		autoLyricKey = getString(R.string.auto_lryic);
		autoAlbumArtKey = getString(R.string.anto_albumart);

		songsNotificationNumberKey = getString(R.string.songs_notification_number);
		artistsNotificationNumberKey = getString(R.string.artists_notification_number);

		songsNotificationNumberDateKey = getString(R.string.songs_notification_number_date);
		artistsNotificationNumberDateKey = getString(R.string.artists_notification_number_date);

		downloadPathPref = (EditTextPreference) findPreference(downloadPathKey);
		lyricPathPref = (EditTextPreference) findPreference(lyricPathKey);
		albumPathPref = (EditTextPreference) findPreference(albumPathKey);
		songNumberPref = (ListPreference) findPreference(songNumberKey);
		autoLyricPref = (CheckBoxPreference) findPreference(autoLyricKey);
		autoAlbumArtPref = (CheckBoxPreference) findPreference(autoAlbumArtKey);

		songsNotificationNumberPref = (ListPreference) findPreference(songsNotificationNumberKey);
		artistsNotificationNumberPref = (ListPreference) findPreference(artistsNotificationNumberKey);

		songsNotificationDatePref = (ListPreference) findPreference(songsNotificationNumberDateKey);
		artistsNotificationDatePref = (ListPreference) findPreference(artistsNotificationNumberDateKey);

		// Change listeners go to the download path, the song number, auto lyric and the four
		// notification lists. Click listeners go only to the first three. The lyric path, album
		// path and album-art preferences get neither.
		downloadPathPref.setOnPreferenceChangeListener(this);
		downloadPathPref.setOnPreferenceClickListener(this);

		songNumberPref.setOnPreferenceChangeListener(this);
		songNumberPref.setOnPreferenceClickListener(this);
		autoLyricPref.setOnPreferenceChangeListener(this);
		autoLyricPref.setOnPreferenceClickListener(this);

		songsNotificationNumberPref.setOnPreferenceChangeListener(this);
		artistsNotificationNumberPref.setOnPreferenceChangeListener(this);

		songsNotificationDatePref.setOnPreferenceChangeListener(this);
		artistsNotificationDatePref.setOnPreferenceChangeListener(this);

		// Notification summaries start from each ListPreference's own value, while the entries
		// below read SharedPreferences with fallbacks.
		songsNotificationNumberPref.setSummary(songsNotificationNumberPref
				.getValue());
		artistsNotificationNumberPref.setSummary(artistsNotificationNumberPref
				.getValue());

		songsNotificationDatePref.setSummary(songsNotificationDatePref
				.getValue());
		artistsNotificationDatePref.setSummary(artistsNotificationDatePref
				.getValue());

		// The fallbacks are "/newMusicDownload" for downloads, with "/lyric" and "/albumArt" under
		// it, and "3" for the song number. The edit boxes get the same values, so their dialogs
		// open on the stored path.
		downloadPathPref.setSummary(prefs.getString(downloadPathKey,
				"/newMusicDownload"));
		lyricPathPref.setSummary(prefs.getString(lyricPathKey,
				"/newMusicDownload/lyric"));
		albumPathPref.setSummary(prefs.getString(albumPathKey,
				"/newMusicDownload/albumArt"));
		songNumberPref.setSummary(prefs.getString(songNumberKey, "3"));

		downloadPathPref.setText(prefs.getString(downloadPathKey,
				"/newMusicDownload"));
		lyricPathPref.setText(prefs.getString(lyricPathKey,
				"/newMusicDownload/lyric"));
		albumPathPref.setText(prefs.getString(albumPathKey,
				"/newMusicDownload/albumArt"));
		// The song number and the two notification counts get a default value here, with fallbacks
		// "3", "9" and "23".
		songNumberPref.setDefaultValue(prefs.getString(songNumberKey, "3"));

		songsNotificationNumberPref.setDefaultValue(prefs.getString(songsNotificationNumberKey, "9"));
		artistsNotificationNumberPref.setDefaultValue(prefs.getString(artistsNotificationNumberKey, "23"));
	}

	@Override
	protected void onPause() {
		super.onPause();
		prefs.unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// Both auto-fetch branches are empty. Returning true accepts every new value, so the
		// preference stores it.
		if (preference.getKey().equals(autoLyricKey)) {

		} else if (preference.getKey().equals(autoAlbumArtKey)) {

		}

		return true;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		// Only a click on the download path shows a toast. Every click returns true.
		if (preference.getKey().equals(downloadPathKey)) {
			Toast.makeText(this, "mDownloadPath clicked.", Toast.LENGTH_SHORT)
					.show();
		}
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		prefs.registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		// Paths are displayed with a leading slash, only in the summary and not in storage. A
		// stored "music" shows as "/music", "/music" is left alone, and a missing value shows as
		// "/".
		if (key.equals(downloadPathKey)) {
			String value = sharedPreferences.getString(downloadPathKey, "");
			if (!value.startsWith("/")) {
				value = "/" + value;
			}
			downloadPathPref.setSummary(value);
		} else if (key.equals(lyricPathKey)) {
			String value = sharedPreferences.getString(lyricPathKey, "");
			if (!value.startsWith("/")) {
				value = "/" + value;
			}
			lyricPathPref.setSummary(value);
		} else if (key.equals(albumPathKey)) {
			String value = sharedPreferences.getString(albumPathKey, "");
			if (!value.startsWith("/")) {
				value = "/" + value;
			}
			albumPathPref.setSummary(value);
		} else if (key.equals(autoLyricKey)) {

		} else if (key.equals(autoAlbumArtKey)) {

		} else if (key.equals(songNumberKey)) {
			// Fallbacks when the key is absent are "3" for the song number, "09:00" and "20:00"
			// for the two notification numbers, and "1" for both date lists.
			songNumberPref.setSummary(sharedPreferences.getString(songNumberKey,
					"3"));
		} else if (key.equals(songsNotificationNumberKey)) {
			songsNotificationNumberPref.setSummary(sharedPreferences.getString(
					songsNotificationNumberKey, "09:00"));
		} else if (key.equals(artistsNotificationNumberKey)) {
			artistsNotificationNumberPref.setSummary(sharedPreferences.getString(
					artistsNotificationNumberKey, "20:00"));
		} else if (key.equals(songsNotificationNumberDateKey)) {
			songsNotificationDatePref.setSummary(sharedPreferences.getString(
					songsNotificationNumberDateKey, "1"));
		} else if (key.equals(artistsNotificationNumberDateKey)) {
			artistsNotificationDatePref.setSummary(sharedPreferences.getString(
					artistsNotificationNumberDateKey, "1"));
		}

	}

}
