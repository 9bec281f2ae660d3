package tallavik.banclk.bestcool;

import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;

import tallavik.banclk.bestcool.service.PlaybackService;

class PlaybackServiceConnection implements ServiceConnection {

	final SsSearchReceiver holder;

	PlaybackServiceConnection(SsSearchReceiver receiver) {
		holder = receiver;
	}

	@Override
	public void onServiceConnected(ComponentName classname, IBinder obj) {
		// These action strings must match the broadcast actions exactly, or the receiver never
		// sees them.
		IntentFilter f = new IntentFilter();
		f.addAction("tallavik.banclk.bestcoolstreaming_.preloadcomplete");
		f.addAction("tallavik.banclk.bestcoolstreaming_.loaderror");
		f.addAction("tallavik.banclk.bestcoolstreaming_playbackcomplete");
		f.addAction("tallavik.banclk.bestcool.URL_ERROR");
		f.addAction("tallavik.banclk.bestcool.MEDIAPLAYER_ERROR_");
		f.addAction("tallavik.banclk.bestcool.ERROR_UPDATE_LOAD");
		
		holder.owner.registerReceiver(holder.owner.statusReceiver, new IntentFilter(f));
		// Playback is stopped only when the service exists and already reports playing.
		if (PlaybackService.instance != null
				&& PlaybackService.instance.isPlaying())
			PlaybackService.instance.stop();
		holder.owner.ssProgress.setVisibility(View.VISIBLE);
		
		// Main.ssFullLayout is static and must be set before the service connects.
		Main.ssFullLayout.setVisibility(View.VISIBLE);
	
		
		Bundle b=new Bundle();
		// Unlike the check above, this call assumes the service instance is not null. playUrl
		// is what gets sent as the URL.
		PlaybackService.instance.sendUrl(b, holder.owner.playUrl);
		Log.e("murlllll----", holder.owner.playUrl);
	}

	@Override
	public void onServiceDisconnected(ComponentName classname) {

	}

}
