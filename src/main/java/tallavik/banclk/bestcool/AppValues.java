package tallavik.banclk.bestcool;

import android.app.Application;

import java.util.List;

import tallavik.banclk.bestcool.bean.Playlist;

/**
 * The application object: values shared between screens, tasks and services.
 */
public class AppValues extends Application {

	private String userName;
	private List songs;
	private Playlist track;
	private boolean playing;
	private int flag;
	private String artist;
	private String email;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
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

	public boolean isPlaying() {
		return playing;
	}

	public void setPlaying(boolean playing) {
		this.playing = playing;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public String getArtist() {
		return artist;
	}

	public void setArtist(String artist) {
		this.artist = artist;
	}

	public String getEmail() {
		return email;
	}
}
