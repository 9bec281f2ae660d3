/*
 * Turns four broadcast actions into daily-recommendation status-bar notifications built on the
 * same RemoteViews layout. Two actions use the artistName or titleName already stored on the
 * NotificationService. The other two query local media through the service's cursor, pick a random
 * title or artist, store it back on the service and then notify. Each notification's tap opens a
 * different activity: ArtistInfos, Search, Player or LocalAct. The extras each one gets come from
 * that shared service state.
 */
package tallavik.banclk.bestcool.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.RemoteViews;

import java.util.Iterator;
import java.util.TreeSet;

import tallavik.banclk.bestcool.ArtistInfos;
import tallavik.banclk.bestcool.LocalAct;
import tallavik.banclk.bestcool.Player;
import tallavik.banclk.bestcool.R;
import tallavik.banclk.bestcool.Search;

class NotificationActionReceiver extends BroadcastReceiver {
		
		final NotificationService service;
		
		NotificationActionReceiver(NotificationService aService) {
			service = aService;
		}
	
		@Override
		@SuppressWarnings("deprecation")
		public void onReceive(Context context, Intent intent) {
			Log.e("BroadcastReceiver----->", "onReceive");
			String action = intent.getAction();
			if (action.equals("tallavik.banclk.bestcool.artist_notifyReceiver")){
				NotificationManager nm = (NotificationManager)service.getSystemService(Context.NOTIFICATION_SERVICE);
				RemoteViews	rv = new RemoteViews(service.getPackageName(), R.layout.notify_statusbar);
				rv.setImageViewResource(R.id.notify_icon, R.drawable.notify_icon);
				rv.setTextViewText(R.id.notify_name, "Recommended daily singer");
				// The format string receives the same name for both of its arguments.
				rv.setTextViewText(R.id.notify_artist_album, service.getString(R.string.notification_artist_album, service.artistName, service.artistName));
				Notification n = new Notification();
				n.contentView = rv;
				n.tickerText = "Click to view";
				// An ongoing notification cannot be swiped away. Auto-cancel removes it once the
				// user taps it.
				n.flags|=Notification.FLAG_ONGOING_EVENT;
				n.flags|=Notification.FLAG_AUTO_CANCEL;
				n.icon = R.drawable.notify_icon;
				
				Intent startIntent=new Intent(service,ArtistInfos.class);   
				startIntent.putExtra("artist", service.artistName);
				// Starting an activity from a service context, which is not an activity, requires
				// a new task.
				startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				
				// Every branch uses request code 0 with FLAG_UPDATE_CURRENT. When a matching
				// PendingIntent already exists, it is reused and its extras are replaced by these.
				n.contentIntent = PendingIntent.getActivity(service,0, startIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				// The notification id is artistMode, while both song branches post under songMode.
				nm.notify(service.artistMode, n);

				
			}else if(action.equals("tallavik.banclk.bestcool.songs_notifyReceiver")){
				NotificationManager nm = (NotificationManager)service.getSystemService(Context.NOTIFICATION_SERVICE);
				RemoteViews	rv = new RemoteViews(service.getPackageName(), R.layout.notify_statusbar);
				rv.setImageViewResource(R.id.notify_icon, R.drawable.notify_icon);
				rv.setTextViewText(R.id.notify_name, "Recommended daily song");
				rv.setTextViewText(R.id.notify_artist_album, service.getString(R.string.notification_artist_album, service.titleName, service.titleName));

				Notification n = new Notification();
				n.contentView = rv;
				n.tickerText = "Click to view";
				n.flags|=Notification.FLAG_ONGOING_EVENT;
				n.flags|=Notification.FLAG_AUTO_CANCEL;
				n.icon = R.drawable.notify_icon;
				Intent startIntent=new Intent(service,Search.class);   
				// The Search activity receives the title as its keyword, plus a flag that marks
				// the launch as coming from a notification.
				startIntent.putExtra("kw", service.titleName);
				startIntent.putExtra("flag", "notify");
				startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				
				n.contentIntent = PendingIntent.getActivity(service,0, startIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				
				nm.notify(service.songMode, n);
				
			}else if(action.equals("tallavik.banclk.bestcool.songs_nonet_notifyReceiver")){
				Log.e("haha", "tallavik.banclk.bestcool.songs_nonet_notifyReceiver");
				
				// Loads local songs ordered by _ID descending into service.cursor, which the
				// following lines read.
				service.querySongs(null, null, MediaStore.Audio.Media._ID + " DESC");
				// Without local songs there is nothing to recommend.
				if(service.cursor == null || service.cursor.getCount() == 0) return;
				// Math.random() returns a value in [0,1), so truncating it gives 0..count-1. For
				// example, with 5 rows and 0.93, 4.65 becomes row 4.
				service.index = (int) (Math.random() * service.cursor.getCount());
				Log.e("position===========>", "" + service.index);
				service.cursor.moveToPosition(service.index);
				// The title in the chosen row becomes titleName, which is both the notification
				// text and the song that Player opens.
				service.titleName = service.cursor.getString(service.cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
				
				NotificationManager nm = (NotificationManager)service.getSystemService(Context.NOTIFICATION_SERVICE);
				RemoteViews	rv = new RemoteViews(service.getPackageName(), R.layout.notify_statusbar);
				rv.setImageViewResource(R.id.notify_icon, R.drawable.notify_icon);
				rv.setTextViewText(R.id.notify_name, "Recommended daily song");
				rv.setTextViewText(R.id.notify_artist_album, service.getString(R.string.notification_artist_album, service.titleName, service.titleName));

				Notification n = new Notification();
				n.contentView = rv;
			
				n.tickerText = "Click to view";
				n.flags|=Notification.FLAG_ONGOING_EVENT;
				n.flags|=Notification.FLAG_AUTO_CANCEL;
				n.icon = R.drawable.notify_icon;
				
				// Player receives the service's id, title, artist and album arrays together with
				// the randomly picked position.
				Intent startIntent=new Intent(service,Player.class);   
				startIntent.putExtra("mIds", service.ids);
				startIntent.putExtra("mTitles", service.titles);
				startIntent.putExtra("mArtists", service.artists);
				startIntent.putExtra("mAlbums", service.albums);
				startIntent.putExtra("position", service.index);
				startIntent.putExtra("search_select", "11");
				startIntent.putExtra("wori", "diaoyudaoshiwomende");
				startIntent.setAction("diaoyudaoshizhongguode");
				
				n.contentIntent = PendingIntent.getActivity(service,0, startIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				nm.notify(service.songMode, n);
				
			}else if(action.equals("tallavik.banclk.bestcool.artist_nonet_notifyReceiver")){
				
				service.queryArtistSongs(null, null, MediaStore.Audio.Media._ID + " DESC");
				if(service.cursor == null || service.cursor.getCount() == 0) return;
				// A TreeSet drops duplicate artist names and keeps them in natural sort order, so
				// service.artists ends up sorted and distinct.
				TreeSet<String> set = new TreeSet();
				if(service.cursor != null){
					// moveToFirst followed by count calls to moveToNext visits every row exactly
					// once.
					service.cursor.moveToFirst();	
					int num = service.cursor.getCount();
					Log.e("num", ""+ num);
					for(int index = 0; index < num; index++){
						set.add(service.cursor.getString(service.cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST)));
						service.cursor.moveToNext();
					}
					int artistCount = set.size();
					// This replaces whatever service.artists held before with the distinct names
					// collected above.
					service.artists = new String[artistCount];
					int index = 0;
					for(Iterator<String> i = set.iterator(); i.hasNext(); index++){
						service.artists[index] = i.next();
					}
					// songCounts[i] counts the rows whose artist equals artists[i]. For example, three
					// songs by one artist give 3. The nested scan costs the number of artists
					// times the number of rows.
					int[] songCounts = new int[artistCount];
					
					for(int i = 0; i < artistCount; i++){
						service.cursor.moveToFirst();	
						for(int j = 0; j < service.cursor.getCount(); j++){
							String artist = service.cursor.getString(service.cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
							if(service.artists[i].equals(artist)){
								songCounts[i]++;
							}
							service.cursor.moveToNext();
						}
					}
				}
				
				// Uniform pick over the distinct artists, giving an index in 0..length-1. The
				// notification names the artist its tap opens.
				service.index = (int) (Math.random() * service.artists.length);
				// The picked name is stored so that the notification text and the LocalAct extra
				// below both use it.
				service.artistName = service.artists[service.index];
				NotificationManager nm = (NotificationManager)service.getSystemService(Context.NOTIFICATION_SERVICE);
				RemoteViews	rv = new RemoteViews(service.getPackageName(), R.layout.notify_statusbar);
				rv.setImageViewResource(R.id.notify_icon, R.drawable.notify_icon);
				rv.setTextViewText(R.id.notify_name, "Recommended daily singer");
				rv.setTextViewText(R.id.notify_artist_album, service.getString(R.string.notification_artist_album, service.artistName, service.artistName));

				Notification n = new Notification();
				n.contentView = rv;
			
				n.tickerText = "Click to view";
				n.flags|=Notification.FLAG_ONGOING_EVENT;
				n.flags|=Notification.FLAG_AUTO_CANCEL;
				n.icon = R.drawable.notify_icon;
				Intent startIntent=new Intent(service,LocalAct.class);   
				
				Log.e("position===========>", "" + service.index);
				Log.e("mArtists.length", "" + service.artists.length);
				
				// LocalAct receives the item code 1011 and the chosen artist's name.
				startIntent.putExtra("local_bundle_item", 1011);
				startIntent.putExtra("mArtists", service.artists[service.index]);
				
				n.contentIntent = PendingIntent.getActivity(service,0, startIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				// Posting under songMode shares an id with the song branches, so each of these
				// notifications replaces the other.
				nm.notify(service.songMode, n);
			}
		
		}	
	}
