/*
 * Shows one song picked from a search and plays it in one of two modes chosen by the
 * "search_select" extra: "ss" drives PlaybackService.instance and seekBar, and "sg" drives
 * ServiceBinder.service and the sg views. onCreate reads the song fields from the intent, then
 * shows cached lyrics and album art from files under the music directory or starts background
 * tasks whose listener callbacks fill the views and write those same cache files. onStart makes
 * the cache folders and binds the service for the mode, and onStop unbinds. Progress ticks come
 * from handlers that are queued through scheduleProgress and scheduleSgProgress, and the update
 * methods return the delay until the next tick.
 */
package tallavik.banclk.bestcool;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Formatter;
import java.util.Locale;

import tallavik.banclk.bestcool.ads.AdsHelper;
import tallavik.banclk.bestcool.bean.AppConfig;
import tallavik.banclk.bestcool.download.DownloadQueueContract;
import tallavik.banclk.bestcool.search.CoverTask;
import tallavik.banclk.bestcool.search.ImageListener;
import tallavik.banclk.bestcool.search.LyricListener;
import tallavik.banclk.bestcool.search.LyricTask;
import tallavik.banclk.bestcool.search.BaiduLyricTask;
import tallavik.banclk.bestcool.search.UrlCheckListener;
import tallavik.banclk.bestcool.service.PlaybackService;
import tallavik.banclk.bestcool.service.ServiceBinder;
import tallavik.banclk.bestcool.util.DirectoryUtils;
import tallavik.banclk.bestcool.util.FileCache;
import tallavik.banclk.bestcool.util.StorageUtils;

/**
 * Acts as its own click listener and as the callback target for the lyric, cover and URL tasks, so
 * every result lands on this activity's views.
 */
public class NetPlayer extends Activity implements View.OnClickListener,LyricListener,ImageListener,UrlCheckListener{

	private ImageView albumArtView;//search_AlbumArt
	private ImageView downloadButton;//search_down
	ImageButton playButton;//search_btn_play
	ImageButton pauseButton;//search_btn_pause
	private TextView titleView;//search_title
	private TextView artistView;//search_Artist
	private TextView albumView;//search_Album
	/**
	 * Scaled from 0 to 100: it keeps the SeekBar default maximum of 100, which matches the
	 * times-100 scaling in updateSearchProgress.
	 */
	public SeekBar seekBar;//SeekBar_search
	/**
	 * Scaled from 0 to 1000: onCreate sets its maximum to 1000 to match updateSgProgress.
	 */
	public SeekBar sgSeekBar;//Sg_SeekBar_search
	private TextView lrcView;	//Search_lrc
	private TextView currentTimeView;//CurrentTime_search
	private TextView sgCurrentTimeView;//Sg_CurrentTime_search
	private TextView sgTotalTimeView;//Sg_TotalTime_search
	private BaiduLyricTask lrcTask;
	private LyricTask  lyricTask;
	private CoverTask  albumArtTask;

	 /**
	  * Static, so the path is built once when the class is first loaded. Later calls reuse that
	  * string.
	  */
	 public static  String albumArtDir = AppConfig.getMusicDirPath()+"/albumArt";//拼接在sdcard下 创建一个文件夹的路径
	public static String lyricDir=AppConfig.getMusicDirPath()+"/lyric";//拼接在sdcard下 创建一个文件夹的路径

	/**
	 * The title, artist and album also name the cache files, so one song's lyric and cover paths
	 * depend on them.
	 */
	String songTitle;
	String songArtist;
	String songAlbum;
	String songUrl;
	private String lrcText;
	private String lyricUrl;
	/**
	 * Either "ss" or "sg". Every mode branch compares against these two strings, and any other
	 * value runs neither branch.
	 */
	private String searchSelect;
	long searchLastSeekTime;
	long searchDuration;
	boolean searchPaused;
	long sgLastSeekTime;
	/**
	 * A fraction from 0 to 1, read by updateSearchProgress and multiplied by 100 for the primary
	 * bar.
	 */
	float searchProgressFraction;
	float searchBufferFraction; 
	NetPlayerLoadTask loadTask;

    /**
     * Shared by every formatDuration call. The builder is cleared at the start of each call, so a
     * result has to be turned into a string before the next call.
     */
    private static StringBuilder formatBuilder = new StringBuilder();
    private static Formatter formatter = new Formatter(formatBuilder, Locale.getDefault());
    private static final Object[] formatArgs = new Object[5];
    
    /**
     * Picks the short format under one hour and the long one from 3600 seconds up, then supplies
     * five values that the format strings pick from: hours, total minutes, minutes within the
     * hour, total seconds and seconds within the minute. For 3725 seconds it uses the long format
     * with 1, 62, 2, 3725, 5. For 125 seconds it uses the short format with 0, 2, 2, 125, 5.
     */
    public static String formatDuration(final Context context, final long durationSeconds) {
    	int res;
    	if (durationSeconds < 3600) {
    		res = R.string.durationformatshort;
    	} else {
    		res = R.string.durationformatlong;
    	}
    	final String durationformat = context.getString(res);

    	formatBuilder.setLength(0);
    	formatArgs[0] = durationSeconds / 3600;
    	formatArgs[1] = durationSeconds / 60;
    	formatArgs[2] = (durationSeconds / 60) % 60;
    	formatArgs[3] = durationSeconds;
    	formatArgs[4] = durationSeconds % 60;
    	return formatter.format(durationformat, formatArgs).toString();
    }

	
	/* Used for updating search progress bar */
	final Handler progressHandler = new NetPlayerSsProgressHandler(this);
	/**
	 * onBackPressed checks whether this bar is visible to decide whether to stop the ss playback
	 * service.
	 */
	ProgressBar progressBar;
	ServiceConnection progressConnection = new NetPlayerSsDurationConnection(this);
	boolean searchTracking = false;
	/**
	 * A value of -1 makes updateSearchProgress ask the service for the position. Any value of zero
	 * or more is shown in its place.
	 */
	long searchPosition = -1;
	BroadcastReceiver progressReceiver = new NetPlayerReceiver(this);
	
	private SeekBar.OnSeekBarChangeListener searchSeekListener = new NetPlayerSsSeekBarListener(this);
	// End of search progressbar variables

	BroadcastReceiver songReceiver = new NetPlayerSsStateReceiver(this);

	boolean sgPaused;
	long sgDuration;
	
	boolean sgTracking = false;
	/**
	 * Works like searchPosition but for updateSgProgress.
	 */
	long sgPosition = -1;
	
    final Handler sgProgressHandler = new NetPlayerSgProgressHandler(this);
	
    ServiceConnection sgConnection = new NetPlayerSgDurationConnection(this);

    private SeekBar.OnSeekBarChangeListener sgSeekListener = new NetPlayerSgSeekBarListener(this);
    
    BroadcastReceiver sgReceiver = new NetPlayerSgStateReceiver(this);
    
    /**
     * Queues nothing while searchPaused is true.
     */
    void scheduleProgress(final long delay) {
    	//移除消息队列，并发送一条进度消息，延时delay
		if (!searchPaused) {
			final Message msg = progressHandler.obtainMessage(1);
			// Removing the pending message first keeps at most one tick with code 1 in the queue,
			// however often this is called.
			progressHandler.removeMessages(1);
			progressHandler.sendMessageDelayed(msg, delay);
		}
    }
	/**
	 * Same pattern as scheduleProgress, but it uses message code 3 on its own handler and is gated
	 * by sgPaused.
	 */
	void scheduleSgProgress(final long delay) {
		if (!sgPaused) {
			final Message msg = sgProgressHandler.obtainMessage(3);
			sgProgressHandler.removeMessages(3);
			sgProgressHandler.sendMessageDelayed(msg, delay);
		}
	}
	/**
	 * With no service instance it keeps the previous value. The initial 0 makes
	 * updateSearchProgress show "--:--".
	 */
	final void updateSearchDuration() {
		if (PlaybackService.instance != null)
			searchDuration = PlaybackService.instance.getDuration();
	}
	/**
	 * Returns the delay in milliseconds before the next refresh. With no service it returns 500
	 * and changes nothing.
	 */
	final long updateSearchProgress() {
		long next = 500;
		if (PlaybackService.instance != null) {
			
	        long pos;
	        if (searchPosition < 0) {
	        	pos = PlaybackService.instance.getPosition();
	        } else {
	        	pos = searchPosition;
	        }

	        // Aligns ticks to whole seconds: a position of 2300 ms gives 700. A negative position
	        // such as -1 gives 1001.
	        next = 1000 - (pos % 1000);    // Once a second
			
	        if (pos < 0 || searchDuration <= 0) {

	        	// 进度条显示为空
	            currentTimeView.setText("--:--");

	            // In the empty state the bar is set to full on its 0 to 100 scale.
	            seekBar.setProgress(100);
	        } else {
	        	// 当前时间，已播放长度 以秒为单位
	            final long pos_sec = pos / 1000;
	            
	            currentTimeView.setText(NetPlayer.formatDuration(this, pos_sec));
	            if (PlaybackService.instance.isPlaying()) {
	            	currentTimeView.setVisibility(View.VISIBLE);
	            } else {
	            	// blink the counter
	            	int vis = currentTimeView.getVisibility();
	            	// While not playing, each call flips the time's visibility and cuts the delay
	            	// to 500 ms, which makes the counter blink.
	            	currentTimeView.setVisibility(vis == View.INVISIBLE ? View.VISIBLE : View.INVISIBLE);
	            	next = 500;
	            }
	            seekBar.setProgress((int)(searchProgressFraction * 100));
	            seekBar.setSecondaryProgress((int)(searchBufferFraction * 100.0F));
	        }
            // This runs in both branches, so the bar ends at searchProgressFraction times 100,
            // even after the empty-state setting above.
            seekBar.setProgress((int)(searchProgressFraction * 100));
		}
		return next;
	}
	
	/**
	 * Same refresh as updateSearchProgress but for the bound service. The bar comes from the
	 * position rather than from stored fractions.
	 */
	final long updateSgProgress() {
        long next=500;
        if (ServiceBinder.service == null) {
            return next;
        }
        
        long pos;
        if (sgPosition < 0) {
            pos = ServiceBinder.service.getPosition();
        } else {
            pos = sgPosition;
        }
        
        next = 1000 - (pos % 1000);    // Once a second
        
        if (pos < 0 || sgDuration <= 0) {
            sgCurrentTimeView.setText("--:--");
            
            // Full on the 0 to 1000 scale in the empty state. Returning early skips the time text
            // and the blinking.
            sgSeekBar.setProgress(1000);
            return next;
        }
        
        // 将时间转换成 时-分 格式
        final long pos_sec = pos / 1000;
        sgCurrentTimeView.setText(NetPlayer.formatDuration(this, pos_sec));
        if (ServiceBinder.service.isPlaying()) {
        	sgCurrentTimeView.setVisibility(View.VISIBLE);
        }
        else {
            // blink the counter
            int vis = sgCurrentTimeView.getVisibility();
            sgCurrentTimeView.setVisibility(vis == View.INVISIBLE ? View.VISIBLE : View.INVISIBLE);
            next = 500;
        }
        
        // Per-mille of the duration: 45000 ms of 180000 ms gives 250. sgDuration is above zero
        // here because of the check before.
        sgSeekBar.setProgress((int) (pos * 1000 / sgDuration));
        return next;
    }
	
	/**
	 * The service duration is in milliseconds and is shown in seconds: 245000 becomes 245, which
	 * is formatted in the short format.
	 */
	final void updateSgDuration() {
        if (ServiceBinder.service == null) {
            return;
        }
        sgDuration = ServiceBinder.service.getDuration();
        sgTotalTimeView.setText(NetPlayer.formatDuration(this, sgDuration / 1000));
        
    }
	
    /**
     * 构造歌词url
     * @param song 
     * @param artist
     * @return
     */
    public String buildLrcUrl(String song, String artist){ 
        // Joins the values as given without encoding them. onCreate passes lowercased, GBK
        // URL-encoded strings.
        return "http://mp3.baidu.com/lrc?song=" + song + "&singer=" + artist;  
    } 

    /**
     * Resolves both paths canonically, so song names that contain ".." or separators cannot point
     * outside dir. The trailing separator stops a sibling folder with a longer name from matching.
     * If resolution fails it returns false, so the caller neither reads nor writes.
     */
    private static boolean isInsideDir(String dir, File file) {
        try {
            String basePath = new File(dir).getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }
    
 //LyricListener
 	@Override
 	public void onLyricLoadStarted() {
 		// Clears old text while a new lyric search runs.
 		lrcView.setText("");
 	}

 	@Override
 	public void onLyricLoaded(String lyric) {
 		// A null lyric is still shown but not saved. The saved name matches the lookup in
 		// onCreate, so the next visit reads the file instead of searching again.
 		lrcView.setText(lyric);
 		if(FileCache.isSdCardMounted()){
 			File file=new File(lyricDir+"/"+songTitle+"_lrc.txt");
 			if(lyric!=null && isInsideDir(lyricDir, file)){
 				Log.e("PLAYERsaveFile", "------->");
 				FileCache.saveText(lyric, file);
 			}
 		}
 	}
 	
//        ImageListener
 	@Override
 	public void onImageLoaded(final Bitmap bitmap) {
         // Saved under the artist and album name that onCreate checks before starting a CoverTask.
         albumArtView.setImageBitmap(bitmap);
     	if(FileCache.isSdCardMounted()){		
     		 //	存入文件夹	
     		 File file=new File(albumArtDir+"/"+songArtist+"_"+songAlbum+".jpg");
     		 	//songArtist+"_"+songAlbum---->专辑文件名
     		 if(bitmap!=null && isInsideDir(albumArtDir, file)){	
     			Log.e("PLAYERsaveBMP", "------->");
     			FileCache.saveBitmap(bitmap, file);
     		 }
     	}
 	}
	@Override
	public void onFinished(boolean failed) {
		
	}
////////// end ImageListener
	//save to database
	public void saveToDownloads() {
		// The fields hold the text the search already decoded, so they go in as they are.
        ContentValues values = new ContentValues();
        // The title is also stored as the hint, and control starts at 0.
        values.put("title", songTitle);
        values.put("artist", songArtist);
        values.put("album", songAlbum);
        values.put("control", 0);
        values.put("uri", songUrl);
        values.put("mimetype", "audio/mp3");
        values.put("hint", songTitle);
        Log.e("songTitle songArtist", songTitle+"-"+songArtist);
        // A null result from the content resolver insert counts as failure. Otherwise the started
        // message includes the title.
        if( getContentResolver().insert(DownloadQueueContract.CONTENT_URI, values) == null) {
    		Toast.makeText(this, R.string.ERR_DATABASE_FAILURE, Toast.LENGTH_LONG).show();
        } else {
        	Toast.makeText(this, getString(R.string.INFO_DOWNLOAD_STARTED ,songTitle), Toast.LENGTH_LONG).show();
        }
	}

	//end save to db
	
	@Override
	public void onUrlChecked(boolean success) {
		
	}
	@Override
	public void onUrlFound(String url) {
		// Shows the found URL in the lyric area.
		lrcView.setText(url);
	}
	/*
	 * end UrlCheckListener
	 */
	@Override
	public void onUrlCheckStarted() {
	}
	
	@Override
	public void onImageLoadStarted() {
		// Clears the previous cover while a new one loads.
		albumArtView.setImageBitmap(null);
	}
	@Override
	public void onBackPressed() {
		// super finishes the activity first. Playback is then stopped and unbound only while the
		// small progress bar is still visible.
		super.onBackPressed();
		if (progressBar.getVisibility() == View.VISIBLE) {
			Log.e("mProgress.getVisibility()", ""+progressBar.getVisibility());
			if (PlaybackService.instance != null){
				PlaybackService.instance.stop();
				PlaybackService.instance.stopSelf();
			}
			PlaybackService.unbindService(this);
		}
	}
	@Override
	public void onClick(View v) {
		// Play and pause swap the two buttons before checking for a service, so the buttons change
		// even when no service is available.
		switch (v.getId()) {
		case R.id.search_AlbumArt:
	        Intent intent = new Intent();
	        intent.setClass(this, ArtistInfos.class);
	        intent.putExtra("artist", songArtist);
	        startActivity(intent);
	    	break;
		case R.id.search_down:
        	saveToDownloads();
			break;
		case R.id.search_btn_play:
			if (searchSelect.equals("ss")) {
				pauseButton.setVisibility(View.VISIBLE);
				playButton.setVisibility(View.GONE);
				if (PlaybackService.instance != null){
					// The ss service is told what to play by title, artist and album, with null as
					// the last argument.
					PlaybackService.instance.play(songTitle, songArtist, songAlbum, null);
					// Refreshes the display once. The returned delay is ignored, so this call
					// queues no tick.
					updateSearchProgress();
				}
			}else if (searchSelect.equals("sg")) {
				pauseButton.setVisibility(View.VISIBLE);
				playButton.setVisibility(View.GONE);
				if (ServiceBinder.service == null) {  
					Log.e("PlayerActivity", "playback service is null");
					break;
				}
				Log.e("PlayerActivity", "playback service play");
				ServiceBinder.service.play();
				updateSgProgress();
			}
			
			break;
		case R.id.search_btn_pause:
			if (searchSelect.equals("ss")) {
				pauseButton.setVisibility(View.GONE);
				playButton.setVisibility(View.VISIBLE);
				if (PlaybackService.instance != null){
					PlaybackService.instance.pause();
				}
			}else if (searchSelect.equals("sg")) {
				
				pauseButton.setVisibility(View.GONE);
				playButton.setVisibility(View.VISIBLE);
				if (ServiceBinder.service == null) {  
					Log.e("PlayerActivity", "playback service is null");
					break;
				}
				Log.e("PlayerActivity", "playback service pause");
				// After pausing, one refresh runs, and because the service no longer reports
				// playing, the time starts blinking.
				ServiceBinder.service.pause();
				updateSgProgress();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.net_player);		
		AdsHelper.addAdBanner(this);
		Intent intent = this.getIntent();
		// getExtras must be non-null. The extras supply every song field and the mode.
		songTitle = intent.getExtras().getString("title");
		songArtist = intent.getExtras().getString("artist");
		songAlbum = intent.getExtras().getString("album");
		songUrl = intent.getExtras().getString("url");
		lrcText = intent.getExtras().getString("lrc");
		searchSelect = intent.getExtras().getString("search_select");
		lyricUrl = intent.getExtras().getString("lyricurl");

		albumArtView = (ImageView) findViewById(R.id.search_AlbumArt);
		titleView = (TextView) findViewById(R.id.search_title);
		artistView = (TextView) findViewById(R.id.search_Artist);
		albumView = (TextView) findViewById(R.id.search_Album);
		seekBar=(SeekBar) findViewById(R.id.SeekBar_search);
		sgSeekBar = (SeekBar) findViewById(R.id.Sg_SeekBar_search);
		playButton = (ImageButton) findViewById(R.id.search_btn_play);
		pauseButton = (ImageButton) findViewById(R.id.search_btn_pause);
		lrcView = (TextView) findViewById(R.id.Search_lrc); 
		currentTimeView = (TextView) findViewById(R.id.CurrentTime_search);	
		sgCurrentTimeView = (TextView) findViewById(R.id.Sg_CurrentTime_search);
		sgTotalTimeView = (TextView) findViewById(R.id.Sg_TotalTime_search);
		downloadButton = (ImageView) findViewById(R.id.search_down);
		progressBar = (ProgressBar) findViewById(R.id.net_progress_small);
		titleView.setText(songTitle);
		artistView.setText(songArtist);
		albumView.setText(songAlbum);
		albumArtView.setOnClickListener(this);
		playButton.setOnClickListener(this);
		pauseButton.setOnClickListener(this);
		downloadButton.setOnClickListener(this);
		
		
		
		// Every visit starts with play shown and pause hidden, whatever the service is doing.
		playButton.setVisibility(View.VISIBLE);
		pauseButton.setVisibility(View.GONE);
		seekBar.setOnSeekBarChangeListener(searchSeekListener);
		sgSeekBar.setOnSeekBarChangeListener(sgSeekListener);
		sgSeekBar.setMax(1000);
	
        // Shows only the time views and bar that belong to the active mode.
        if (searchSelect.equals("ss")) {
        	currentTimeView.setVisibility(View.VISIBLE);
        	seekBar.setVisibility(View.VISIBLE);
			sgTotalTimeView.setVisibility(View.GONE);
			sgSeekBar.setVisibility(View.GONE);
			sgCurrentTimeView.setVisibility(View.GONE);
		}else if (searchSelect.equals("sg")) {
			Log.e("sg---visible", "----");
        	sgTotalTimeView.setVisibility(View.VISIBLE);
        	sgSeekBar.setVisibility(View.VISIBLE);
        	sgCurrentTimeView.setVisibility(View.VISIBLE);
			currentTimeView.setVisibility(View.GONE);
			seekBar.setVisibility(View.GONE);
		}
			
		if (lrcTask!=null) {
			lrcTask.cancel(true);
		}
		if (albumArtTask!=null) {
			albumArtTask.cancel(true);
		}
		
		// When no SD card is mounted, no cached file is read and no lyric or cover task starts.
		if(FileCache.isSdCardMounted()){	
			//生成lyric文件名
			File file=new File(lyricDir+"/"+songTitle+"_lrc.txt");
			
			if(isInsideDir(lyricDir, file) && file.exists()){
				// Reads the same path that onLyricLoaded writes.
				String contents=StorageUtils.readFile(lyricDir+"/"+songTitle+"_lrc.txt");
				if (contents!=null) {
					Log.e("contents",contents);
					lrcView.setText(contents);
				}
			}else{
			// With no usable cache, ss searches lyrics by title and artist, and sg fetches the
			// lyricurl extra directly.
			if (searchSelect.equals("ss")) {
				lrcTask = new BaiduLyricTask(NetPlayer.this);
				try {
					// Each value is re-encoded, lowercased and then URL-encoded as GBK before
					// being put into the query. If encoding fails, only the stack trace is printed
					// and no task runs.
					String url = buildLrcUrl( URLEncoder
							.encode(StorageUtils.reencode(songTitle)
									.toLowerCase(), "GBK"),
							 URLEncoder
									.encode(StorageUtils.reencode(songArtist)
											.toLowerCase(), "GBK"));
					lrcTask.execute(url);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}else if (searchSelect.equals("sg")) {
				lyricTask = new LyricTask(NetPlayer.this);
				lyricTask.execute(new String[]{lyricUrl});
		     }
		   }
		    File afile=new File(albumArtDir+"/"+songArtist+"_"+songAlbum+".jpg");
		    if(isInsideDir(albumArtDir, afile) && afile.exists()){
		    	Bitmap bitmap=FileCache.loadBitmap(afile);
		    	albumArtView.setImageBitmap(bitmap);
		    }else 
		    {
		    	// The activity is passed twice, both as the context and as the ImageListener that
		    	// receives the bitmap.
		    	albumArtTask = new CoverTask(NetPlayer.this, this);
				albumArtTask.execute(StorageUtils.reencode(songArtist),StorageUtils.reencode(songAlbum));
		    }
		}

	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered. The catch swallows it, but if the first call throws, the second is skipped.
		try {
			unregisterReceiver(songReceiver);
			unregisterReceiver(progressReceiver);
		} catch (Exception e) {}
	}

	@Override
	protected void onResume() {
		super.onResume();
    	// Refreshes the stored duration for the active mode whenever the activity comes back to
    	// the front.
    	if (searchSelect.equals("ss")) {
    		
    	    updateSearchDuration();
		}else if (searchSelect.equals("sg")) {
			updateSgDuration();
		}
	}
	
	
	@Override
	protected void onStart() {
		Log.e("onStart=====>>>", searchSelect);
		super.onStart();		
		// trimCache runs only in a start where the album art folder had to be created. The lyric
		// folder is created without trimming.
		if(FileCache.isSdCardMounted()){			
			File filedir=new File(albumArtDir);
			if(!filedir.exists()){
				DirectoryUtils.ensureDirectory(filedir);
				Log.e("MB", "" + FileCache.getAvailableStorage());
				FileCache.trimCache(AppConfig.albumArtDirPath, ".jpg");
			}
			 File lyDir=new File(lyricDir);
			if(!lyDir.exists()){
				DirectoryUtils.ensureDirectory(lyDir);
				
				Log.e("lrcDir", ""+lyDir.exists());
			}
		}
		
		// 绑定播放所需的服务
		if (searchSelect.equals("sg")) {
			Log.e("sgplay", "------");
			// Each start binds with a new connection object for the active mode only.
			ServiceBinder.bindService(this,
					new NetPlayerSgOpenConnection(this));
		}
	        if (searchSelect.equals("ss")) {
	        	Log.e("mSearch_select", "ss");
	          PlaybackService.bindService(this, 
	                  new BufferingServiceConnection(this));
	        }
          }

	@Override
	protected void onStop() {
		super.onStop();
		// Pairs with the bind in onStart.
		PlaybackService.unbindService(this);
		// Both services are unbound whatever the mode, including the one that onStart did not
		// bind.
		ServiceBinder.unbindService(this);
	}
	
}
