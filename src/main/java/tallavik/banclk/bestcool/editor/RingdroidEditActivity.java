package tallavik.banclk.bestcool.editor;

import java.io.File;
import java.util.Locale;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import tallavik.banclk.bestcool.R;
import tallavik.banclk.bestcool.bean.AppConfig;

/**
 * Cuts a part of an MP3 file between a start and an end marker and saves it as a ringtone,
 * notification, alarm or music file. Marker positions are MP3 frames; times are in milliseconds
 * or, in the text fields, seconds.
 */
public class RingdroidEditActivity extends Activity implements View.OnClickListener,
		MediaPlayer.OnCompletionListener {

	static final String EXTRA_PATH = "path";

	// Rows of the save dialog, in this order.
	static final int KIND_RINGTONE = 0;
	static final int KIND_NOTIFICATION = 1;
	static final int KIND_ALARM = 2;
	static final int KIND_MUSIC = 3;
	static final String[] KIND_NAMES = { "Ringtone", "Notification", "Alarm", "Music" };
	static final String[] KIND_DIRS = { "ringtones", "notifications", "alarms", "music" };

	String path;
	boolean playing;
	MediaPlayer player;
	int minPos;
	int maxPos;
	int offset;
	ImageButton playButton;
	ImageButton rewindButton;
	ImageButton fastForwardButton;
	WaveformView waveform;
	int startMarkerPos;
	int endMarkerPos;
	int startPos;
	int frames;
	int lastFrames;
	EditText startText;
	EditText endText;
	// The field whose typed text a MarkerTextWatcher is applying; updateDisplay leaves it as typed.
	EditText typing;
	int progressValue;
	SoundFile soundFile;
	ProgressDialog progressDialog;
	Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ringdroid_edit);
		path = getIntent().getStringExtra(EXTRA_PATH);
		handler = new MessageHandler(this);

		waveform = (WaveformView) findViewById(R.id.waveform);
		startText = (EditText) findViewById(R.id.startText);
		startText.addTextChangedListener(new MarkerTextWatcher(this));
		endText = (EditText) findViewById(R.id.endText);
		endText.addTextChangedListener(new MarkerTextWatcher(this));
		playButton = (ImageButton) findViewById(R.id.play);
		playButton.setOnClickListener(this);
		rewindButton = (ImageButton) findViewById(R.id.rew);
		rewindButton.setOnClickListener(new RewindClickListener(this));
		fastForwardButton = (ImageButton) findViewById(R.id.ffwd);
		fastForwardButton.setOnClickListener(new FastForwardClickListener(this));
		findViewById(R.id.mark_start).setOnClickListener(new MarkStartClickListener(this));
		findViewById(R.id.mark_end).setOnClickListener(new MarkEndClickListener(this));
		findViewById(R.id.reset).setOnClickListener(new ResetMarkersListener(this));
		findViewById(R.id.save).setOnClickListener(this);

		new LoadSoundFileThread(this, path).start();
	}

	@Override
	protected void onDestroy() {
		if (player != null) {
			player.release();
		}
		super.onDestroy();
	}

	/**
	 * Runs once per load on the UI thread: message is null when the file opened, else the error.
	 */
	void finishOpeningSoundFile(CharSequence message) {
		if (message == null) {
			try {
				player = new MediaPlayer();
				player.setOnCompletionListener(this);
				player.setDataSource(path);
				player.prepare();
			} catch (Exception e) {
				message = e.toString();
			}
		}
		if (message != null) {
			new AlertDialog.Builder(this).setTitle("Error").setMessage(message)
					.setPositiveButton(android.R.string.ok, null).show();
			return;
		}
		waveform.setSoundFile(soundFile);
		waveform.resetZoom();
		startPos = 0;
		frames = waveform.getFrames();
		lastFrames = frames;
		startMarkerPos = 0;
		endMarkerPos = frames;
		offset = 0;
		minPos = 0;
		maxPos = player.getDuration();
		updateDisplay();
	}

	/**
	 * Keeps both markers within the file, redraws, and writes the marker times into the fields
	 * but the one being typed in.
	 */
	void updateDisplay() {
		if (startMarkerPos < 0) startMarkerPos = 0;
		if (startMarkerPos > frames) startMarkerPos = frames;
		if (endMarkerPos < 0) endMarkerPos = 0;
		if (endMarkerPos > frames) endMarkerPos = frames;
		waveform.setParameters(startMarkerPos, endMarkerPos, startPos);
		waveform.invalidate();
		// A field is only rewritten when its text changes, since the rewrite runs the watchers.
		String start = formatTime(startMarkerPos);
		if (startText != typing && !start.equals(startText.getText().toString())) {
			startText.setText(start);
		}
		String end = formatTime(endMarkerPos);
		if (endText != typing && !end.equals(endText.getText().toString())) {
			endText.setText(end);
		}
	}

	String formatTime(int pos) {
		return String.format(Locale.US, "%1.2f", waveform.positionToSeconds(pos));
	}

	void handleFocus(View view) {
		updateDisplay();
	}

	void handlePause() {
		if (player != null && player.isPlaying()) {
			player.pause();
		}
		playing = false;
		playButton.setImageResource(android.R.drawable.ic_media_play);
	}

	void updateZoomButtons() {
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		handlePause();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.play:
			if (player == null) return;
			if (playing) {
				handlePause();
				return;
			}
			// The preview starts at the start marker.
			player.seekTo(waveform.positionToMillisecs(startMarkerPos) - offset);
			player.start();
			playing = true;
			playButton.setImageResource(android.R.drawable.ic_media_pause);
			break;
		case R.id.save:
			EditText title = new EditText(this);
			title.setText(new File(path).getName().replaceFirst("\\.[^.]*$", ""));
			new AlertDialog.Builder(this).setTitle("Save as").setView(title)
					.setItems(KIND_NAMES, new SaveKindListener(this, title)).show();
			break;
		}
	}

	/**
	 * Writes the frames between the markers to a new file of the given kind, off the UI thread.
	 */
	void saveRingtone(CharSequence title, int kind) {
		File dir = new File(AppConfig.getStorageRoot() + "/media/audio/" + KIND_DIRS[kind]);
		dir.mkdirs();
		String outPath = new File(dir, title + ".mp3").getAbsolutePath();

		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setTitle("Saving...");
		progressDialog.setCancelable(false);
		progressDialog.show();

		new SaveRingtoneThread(this, outPath, startMarkerPos, endMarkerPos, title, kind)
				.start();
	}
}
