package tallavik.banclk.bestcool.service;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import java.util.Formatter;
import java.util.HashMap;
import java.util.Locale;

public class ServiceBinder {

	/**
	 * Keyed by the bound Context. A second bind from the same context overwrites that context's
	 * entry.
	 */
	private static HashMap connections;
	
	public static SgSearchService service;

	private static StringBuilder formatBuffer;
	
	private static Formatter formatter;
	
	private static final Object[] formatArgs;
	
	static {
		connections = new HashMap();
		
		formatBuffer = new StringBuilder();
		formatter = new Formatter(formatBuffer, Locale.getDefault());
        formatArgs = new Object[5];

	}

	/**
	 * Unbinds an activity from the music service
	 * @param context The Activity to unbind from the service
	 */
	public static void unbindService(Context context) {
		// Unbinding a context that was never bound does nothing.
		BoundServiceConnection bsc = (BoundServiceConnection)connections.remove(context);
		if (bsc!=null) {
			context.unbindService(bsc);
			// The shared service reference is dropped only when the last bound context unbinds.
			if (connections.isEmpty()) {
				service = null;
			}
		}
	}

	/**
	 * Starts the music service and binds an activity to it
	 * @param context The Activity to bind to the service
	 * @param callback The connection to notify when the service
	 * connection has been established or lost
	 */
	public static boolean bindService(Context context, ServiceConnection callback) {
	    // The service is started first because the bind below uses flag 0 (no auto-create).
	    // Binding alone would not bring the service up.
	    context.startService(new Intent(context, SgSearchService.class));
	    BoundServiceConnection bsc = new BoundServiceConnection(callback);
	    // The entry is stored before binding, so unbindService finds it even if bindService
	    // returns false.
	    connections.put(context,bsc);
	    return context.bindService((new Intent()).setClass(context, SgSearchService.class), bsc, 0);
	}
}
