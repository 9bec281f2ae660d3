/*
 * Keeps app-wide values in the single Application object, so screens, tasks and services read and
 * write the same fields through plain getters and setters. Callers reach it by casting
 * getApplication() or getApplicationContext(), which works because the manifest names this class
 * as the application. Nothing is saved to storage, so each value lasts only while the process runs
 * and starts as null, false or 0.
 */
package tallavik.banclk.bestcool;

import android.app.Application;

import java.util.List;

import tallavik.banclk.bestcool.bean.Playlist;

/**
 * The application object: values shared between screens, tasks and services.
 */
public class AppValues extends Application {

	private String searchPage;
	/**
	 * A raw List, so readers cast each element themselves.
	 */
	private List songs;
	private Playlist track;
	private boolean notificationScheduled;
	private int notificationMode;
	private String artist;
	private String title;

	public String getSearchPage() {
		return searchPage;
	}

	public void setSearchPage(String searchPage) {
		this.searchPage = searchPage;
	}

	public List getSongs() {
		return songs;
	}

	public void setSongs(List songs) {
		this.songs = songs;
	}

	public Playlist getTrack() {
		return track;
	}

	public void setTrack(Playlist track) {
		this.track = track;
	}

	public boolean isNotificationScheduled() {
		return notificationScheduled;
	}

	public void setNotificationScheduled(boolean notificationScheduled) {
		this.notificationScheduled = notificationScheduled;
	}

	public int getNotificationMode() {
		return notificationMode;
	}

	public void setNotificationMode(int notificationMode) {
		this.notificationMode = notificationMode;
	}

	public String getArtist() {
		return artist;
	}

	public void setArtist(String artist) {
		this.artist = artist;
	}

	public String getTitle() {
		return title;
	}
}
