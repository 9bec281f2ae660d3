/*
 * Runs the app's main screen as a tab host whose search, library and favorites tabs each start
 * another activity through an Intent. Each of the two mini players has a refresh method that reads
 * its service, updates its time text and seek bar, and returns the delay until the next tick, plus
 * a schedule method that posts a delayed handler message. Receivers for the ss player and song
 * URLs live from onStart to onStop, while the sg search and error receivers are tied to
 * onLinkFound. formatDuration turns seconds into text through static buffers shared by every call.
 */
package tallavik.banclk.bestcool;

import android.app.Dialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.Formatter;
import java.util.Locale;

import tallavik.banclk.bestcool.ads.AdsHelper;
import tallavik.banclk.bestcool.search.LinkCheckListener;
import tallavik.banclk.bestcool.search.LinkCheckTask;
import tallavik.banclk.bestcool.service.PlaybackService;
import tallavik.banclk.bestcool.service.ServiceBinder;

/**
 * Hosts the search, library and favorites tabs and two mini players. The "ss" player reads
 * PlaybackService.instance and the "sg" player reads ServiceBinder.service. Each player has its own
 * position, duration, seek bar and handler message.
 */
public class Main extends TabActivity implements View.OnClickListener, LinkCheckListener {
	private TabHost tabHost;
	private TextView localPageTitle, currentTime;
	/**
	 * Built at construction with this activity; message 1 is what scheduleSsProgress posts to it.
	 */
	final Handler ssHandler = new MainSsProgressHandler(this);
	ServiceConnection ssConnection = new MainSsDurationConnection(this);
	boolean ssTracking = false, paused;
	/**
	 * A negative ssPosition makes refreshSsProgress read the live position from the service, while
	 * a non-negative value overrides it; ssDuration must be above zero before a time is shown.
	 */
	long ssDuration, ssPosition = -1;
	String playUrl, playAlbum, playArtist, currentSource;
	public static LinearLayout ssFullLayout;
	/**
	 * Static and shared: formatDuration clears the builder at the start of each call and the
	 * Formatter writes into it.
	 */
	private static StringBuilder mFormatBuilder = new StringBuilder();
    private static Formatter mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
	/**
	 * The five arguments handed to the duration format string; every call fills all five.
	 */
	private static final Object[] sTimeArgs = new Object[5]; 
	private BroadcastReceiver ssPlaybackReceiver = new MetaChangedReceiver(this);
	String title, artist, album, lyricUrl, searchUrl;
	LinkCheckTask linkCheckTask;
	String trackName;
	private BroadcastReceiver searchUrlReceiver = new SearchUrlReceiver(this);
	SeekBar ssSeekBar;
	private SeekBar.OnSeekBarChangeListener ssSeekListener = new MainSsSeekBarListener(this);
	/**
	 * refreshSsProgress multiplies this by 100 for the ss seek bar, so 0.25 gives progress 25.
	 */
	float progressFraction;
	long ssLastSeekTime;
	String playTitle;
	private BroadcastReceiver ssSearchReceiver = new SsSearchReceiver(this);
	private BroadcastReceiver sgSearchReceiver = new SgSearchReceiver(this);
	private BroadcastReceiver errorReceiver = new MediaErrorReceiver(this);
	TextView titleView;
	ProgressBar sgProgress, ssProgress;
	boolean sgTracking = false, sgPaused;
	/**
	 * A negative sgPosition means the live service position is used, as with ssPosition.
	 */
	long sgDuration, sgPosition = -1;
	String sgUrl;
	SeekBar sgSeekBar;
	public static LinearLayout sgFullLayout;
	final Handler sgHandler = new MainSgProgressHandler(this);
	ServiceConnection sgConnection = new MainSgDurationConnection(this);
	long sgLastSeekTime;
	private TextView sgCurrentTime, sgTotalTime;
	private SeekBar.OnSeekBarChangeListener sgSeekListener = new MainSgSeekBarListener(this);
	ImageView ssPlayButton, ssPauseButton, sgPlayButton, sgPauseButton;
	float bufferFraction;
	BroadcastReceiver statusReceiver = new MainSsStateReceiver(this);
	BroadcastReceiver playbackReceiver = new MainSgStateReceiver(this);
	
	/**
	 * Picks the short format under an hour and the long one otherwise, then supplies hours, total
	 * minutes, minutes within the hour, total seconds and seconds within the minute. For 3725 s
	 * the long format gets 1, 62, 2, 3725 and 5; for 125 s the short format gets 0, 2, 2, 125 and
	 * 5.
	 */
	public static String formatDuration(final Context context, long durationS) {
        final String durationFormat = context.getString(
                durationS < 3600 ? R.string.durationformatshort : R.string.durationformatlong);
        mFormatBuilder.setLength(0);
        sTimeArgs[0] = durationS / 3600;
        sTimeArgs[1] = durationS / 60;
        sTimeArgs[2] = (durationS / 60) % 60;
        sTimeArgs[3] = durationS;
        sTimeArgs[4] = durationS % 60;
        return mFormatter.format(durationFormat, sTimeArgs).toString();
    }
	
	void scheduleSsProgress(long delay) {
        // While paused, nothing new is posted and any queued message 1 is removed, so ss ticks
        // stop until a later call made after unpausing.
        if (!paused) {
            final Message msg = ssHandler.obtainMessage(1);
            ssHandler.sendMessageDelayed(msg, delay);
        } else {
                ssHandler.removeMessages(1);
        }
    }
	
  final void scheduleSgProgress(long delay) {
          if (!sgPaused) {
              final Message msg = sgHandler.obtainMessage(3);
              // Dropping a queued tick first keeps repeated calls from stacking sg ticks; when
              // sgPaused, nothing is posted and a queued tick is left in place.
              sgHandler.removeMessages(3);
              sgHandler.sendMessageDelayed(msg, delay);
          }
      }

    /**
     * Leaves ssDuration unchanged while the service instance is null.
     */
    final void updateSsDuration() {
        if (PlaybackService.instance != null) {
            ssDuration = PlaybackService.instance.getDuration();
        }
    }
    
    /**
     * Returns the delay in milliseconds before the next refresh: 500 without a service; otherwise
     * the position is carried to the next whole second, so pos 2300 gives 1000 - 300 = 700.
     */
    final long refreshSsProgress() {
        long result;
        if (PlaybackService.instance == null) {
            result = 500;
        } else {
            long pos;
            if (ssPosition >= 0) {
                pos = ssPosition;
            } else {
                pos = PlaybackService.instance.getPosition();
            }
            result = 1000 - (pos % 1000);
            // Time and progress are shown only with a known position and a positive duration;
            // otherwise a placeholder and a full bar appear.
            if ((pos >= 0) && (ssDuration > 0)) {
            	currentTime.setText(formatDuration(this, pos/1000));
                if (PlaybackService.instance.isPlaying()) {
                	currentTime.setVisibility(View.VISIBLE);
                } else {
                    // When not playing, each call flips the time between visible and invisible and
                    // sets the delay to 500 ms, so the time blinks.
                    int vis = currentTime.getVisibility();
                    currentTime.setVisibility(vis == View.INVISIBLE ? View.VISIBLE : View.INVISIBLE);
                    result = 500;
                }
                // Progress comes from progressFraction rather than pos; a fraction of 0.4 gives
                // 40.
                ssSeekBar.setProgress((int) (progressFraction * 100));
            } else {
                currentTime.setText("--:--");
                // 100 fills a bar at SeekBar's default maximum of 100, since the ss bar's maximum
                // is not changed here.
                ssSeekBar.setProgress(100);
            }
        }
        return result;
    }
    
  private void showExitDialog() {
      	View view = getLayoutInflater().inflate(R.layout.dialog_exit, null);
  		Dialog dlg;
  		Button closeButton, exitButton, cancelButton;
  		dlg = new Dialog(Main.this, R.style.dialog);
  		// Non-cancelable, so only the close, exit and cancel buttons end the dialog.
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
    

	
    final long refreshSgProgress() 
    {
        long next = 500;
    	// Makes the sg mini player visible on every call, even before the service exists.
    	sgFullLayout.setVisibility(View.VISIBLE);
        if (ServiceBinder.service == null) {
            next = 500;
        } else if (ServiceBinder.service != null) {
            long pos;
            if (sgPosition >= 0) {
                pos = sgPosition;
            } else {
                pos = ServiceBinder.service.getPosition();
            }
            // Same rounding as the ss player: pos 61250 gives 1000 - 250 = 750 ms.
            next = 1000 - (pos % 1000);
            if ((pos >= 0) && (sgDuration > 0)) {
            	sgCurrentTime.setText(formatDuration(this, pos/1000));
                if (ServiceBinder.service.isPlaying()) {
                    sgCurrentTime.setVisibility(View.VISIBLE);
                } else {
                    int vis = sgCurrentTime.getVisibility();
                    sgCurrentTime.setVisibility(vis == View.INVISIBLE ? View.VISIBLE : View.INVISIBLE);
                    next = 500;
                }
                // sgSeekBar's maximum is 1000 from onCreate, so this is per-mille: pos 30000 of
                // 120000 gives 250; the positive-duration check above prevents dividing by zero.
                sgSeekBar.setProgress((int) (1000 * pos / sgDuration));
            } else {
            	sgCurrentTime.setText("--:--");
                sgSeekBar.setProgress(1000);
            }
        } 
        return next;
    }

    /**
     * Duration is in milliseconds and is shown in seconds: 245000 passes 245 to formatDuration.
     */
    final void updateSgDuration() {
        if (ServiceBinder.service != null) {
            sgDuration = ServiceBinder.service.getDuration();
            sgTotalTime.setText(formatDuration(this, sgDuration/1000));
        }
    }

    public void addSearchTab(){
 		// Tag 0; the library and favorites tabs use 1 and 2, in the order onCreate adds them.
 		final TabHost.TabSpec spec = tabHost.newTabSpec("0");
 		final View v = getLayoutInflater().inflate(R.layout.tab_indicator2, null);
 		final TextView text = (TextView) v.findViewById(R.id.title);
 		text.setText("SEARCH");
 		Intent a = new Intent(Main.this, Search.class);
 		spec.setIndicator(v).setContent(a);
 		this.tabHost.addTab(spec);
 	}
    
	/**
	 * Receivers are registered before the broadcast, so this activity's own receiver gets the
	 * "sg.searchurl.mini" intent sent below. Each call drops the registration of an earlier call
	 * first; onDestroy drops the last one.
	 */
	@Override
	public void onLinkFound(String url) {
		dropLinkReceivers();
		final IntentFilter filter = new IntentFilter();
		filter.addAction("sg.searchurl.mini");
		registerReceiver(sgSearchReceiver, filter);
		final IntentFilter errorFilter = new IntentFilter();
		errorFilter.addAction("mediaplayer.error");
		registerReceiver(errorReceiver, errorFilter);
		searchUrl = url;
		Intent intent = new Intent("sg.searchurl.mini");
		intent.putExtra("title", title);
		intent.putExtra("artist", artist);
		intent.putExtra("album", album);
		intent.putExtra("url", searchUrl);
		intent.putExtra("lyricurl", lyricUrl);	
		intent.putExtra("search_select", "sg");
		sendBroadcast(intent);
	}

	@Override
	public void onLinkChecked(boolean failed) {
		
	}

	public void addLibraryTab(){
 		final TabHost.TabSpec spec = tabHost.newTabSpec("1");
 		final View v = getLayoutInflater().inflate(R.layout.tab_indicator, null);
 		final TextView text = (TextView) v.findViewById(R.id.title);
 		text.setText("LIBRARY");
 		Intent a = new Intent(Main.this,LocalDirectory.class);
 		spec.setIndicator(v).setContent(a);
 		this.tabHost.addTab(spec);
 	}
    
    public void addFavoritesTab(){
 		final TabHost.TabSpec spec = tabHost.newTabSpec("2");
 		final View v = getLayoutInflater().inflate(R.layout.tab_indicator, null);
 		// Unlike the other two tabs, the title view is kept in a field.
 		titleView = (TextView) v.findViewById(R.id.title);
 		titleView.setText("FAVORITES");
 		Intent a = new Intent(Main.this,LocalFavorite.class);
 		spec.setIndicator(v).setContent(a);
 		this.tabHost.addTab(spec);
 	}
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        
        boolean bool = true;
        // Back opens the exit dialog and reports the key as handled; other keys get default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	
        	showExitDialog();
        }
 
        else {
            bool = super.onKeyDown(keyCode, event);
        }
        return bool;
    }
    
    @Override
	protected void onStart() {
		super.onStart();
		// Receivers registered here are unregistered in onStop; the playback receiver listens for
		// four playback actions.
		final IntentFilter filter = new IntentFilter();
		filter.addAction("ss.searchurl.mini");
		registerReceiver(ssSearchReceiver, filter);
		final IntentFilter songFilter = new IntentFilter();
		songFilter.addAction("search.song.url");
		registerReceiver(searchUrlReceiver, songFilter);
		final IntentFilter ssProgressFilter = new IntentFilter();
		ssProgressFilter.addAction("tallavik.banclk.bestcoolstreaming_.playprogress");
		ssProgressFilter.addAction("tallavik.banclk.bestcoolstreaming_metachanged");
		ssProgressFilter.addAction("tallavik.banclk.bestcoolstreaming_playbackcomplete");
		ssProgressFilter.addAction("tallavik.banclk.bestcoolstreaming_.loadingdata");
		// Passes a copy of ssProgressFilter, made by IntentFilter's copy constructor, with the
		// same four actions.
		registerReceiver(ssPlaybackReceiver, new IntentFilter(ssProgressFilter));
		
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Must name exactly the three receivers registered in onStart, since unregistering one
		// that is not registered throws.
		unregisterReceiver(ssSearchReceiver);
		unregisterReceiver(searchUrlReceiver);
		unregisterReceiver(ssPlaybackReceiver);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		dropLinkReceivers();
	}

	// Registered only once a link was found; unregisterReceiver throws for one never registered.
	private void dropLinkReceivers() {
		try {
			unregisterReceiver(sgSearchReceiver);
			unregisterReceiver(errorReceiver);
		} catch (Exception e) {
		}
	}
    
	@Override
	public void onLinkCheckStarted() {
		
	}

	@Override
	public void onClick(View v) {
		// Play and pause swap which button of a pair is visible, so only one of them shows at a
		// time.
		switch (v.getId()) {
        case R.id.ss_mini_play:
        	// The ss buttons act only while currentSource is ss; play restarts the service with
        	// the saved url, album and artist.
        	if (currentSource.equals("ss")) {
        		ssPauseButton.setVisibility(View.VISIBLE);
        		ssPlayButton.setVisibility(View.GONE);
        		if (PlaybackService.instance != null) {
                	PlaybackService.instance.play(playUrl, playAlbum, playArtist, null);
                	refreshSsProgress();
        		}
        	}
        	break;
        case R.id.ss_mini_pause:
        	if (currentSource.equals("ss")) {
        		ssPauseButton.setVisibility(View.GONE);
        		ssPlayButton.setVisibility(View.VISIBLE);
        		if (PlaybackService.instance != null) {
        			PlaybackService.instance.pause();
        			refreshSsProgress();
        		}
        	}
   
        	else if (currentSource.equals("sg")) {
        	}
			break;
		case R.id.sg_mini_play:
			// With no service yet, the click is logged and ignored before the buttons change.
			if (ServiceBinder.service == null) {
				Log.e("PlayerActivity", "playback service is null");

				return;
			}
			sgPauseButton.setVisibility(View.VISIBLE);
    		sgPlayButton.setVisibility(View.GONE);
			Log.e("PlayerActivity", "playback service play");
			ServiceBinder.service.play();
			refreshSgProgress();
			break;
		case R.id.sg_mini_pause:
			sgPauseButton.setVisibility(View.GONE);
    		sgPlayButton.setVisibility(View.VISIBLE);
			if (ServiceBinder.service == null) {
				Log.e("PlayerActivity", "playback service is null");

				return;
			}
			Log.e("PlayerActivity", "playback service pause");
			ServiceBinder.service.pause();
			refreshSgProgress();
			break;
		}
	}

	@Override
    public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The later call replaces this mode and adds always-hidden, so the keyboard stays closed
		// when the screen opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.cover);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
				| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		
		AdsHelper.addAdBanner(this);

		
		// tabHost must be set before the three add calls, which add their tabs to it.
		tabHost = getTabHost();
		
		this.localPageTitle = (TextView) findViewById(R.id.local_pagebar_title);
		addSearchTab();
		addLibraryTab();
		addFavoritesTab();
	
		this.ssSeekBar = (SeekBar) findViewById(R.id.ss_mini_seekbar);
		this.ssPlayButton = (ImageView) findViewById(R.id.ss_mini_play);
		this.ssPauseButton = (ImageView) findViewById(R.id.ss_mini_pause);
		this.ssProgress = (ProgressBar) findViewById(R.id.ss_net_progress_small);
		this.currentTime = (TextView) findViewById(R.id.ss_mini_currentime);
		ssFullLayout = (LinearLayout) findViewById(R.id.ss_mimi_full_btn);
		
		// Both mini players start hidden with their loading spinners gone; refreshSgProgress later
		// shows the sg one.
		ssProgress.setVisibility(View.GONE);
		ssPlayButton.setOnClickListener(this);
        ssPauseButton.setOnClickListener(this);
        ssFullLayout.setVisibility(View.GONE);
        ssSeekBar.setOnSeekBarChangeListener(ssSeekListener);
		
		sgSeekBar = (SeekBar) findViewById(R.id.sg_mini_seekbar);

		sgPlayButton = (ImageView) findViewById(R.id.sg_mini_play);
		sgPauseButton = (ImageView) findViewById(R.id.sg_mini_pause);
		sgCurrentTime = (TextView) findViewById(R.id.sg_mini_currentime);
		sgFullLayout = (LinearLayout) findViewById(R.id.sg_mimi_full_btn);
		
		sgProgress = (ProgressBar) findViewById(R.id.sg_net_progress_small);
		sgTotalTime = (TextView) findViewById(R.id.sg_mini_totaltime);
		
		// Sets the 0 to 1000 range that refreshSgProgress's per-mille progress relies on.
		sgSeekBar.setMax(1000);
		sgProgress.setVisibility(View.GONE);
		sgPlayButton.setOnClickListener(this);
        sgPauseButton.setOnClickListener(this);
        sgFullLayout.setVisibility(View.GONE);
		sgSeekBar.setOnSeekBarChangeListener(sgSeekListener);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}	

}
