/*
 * Keeps the static ServiceBinder.service pointing at the bound SgSearchService and passes both
 * callbacks on to an optional caller connection. The field is set before the connect callback is
 * forwarded and cleared only after the disconnect callback is forwarded, so the delegate can read
 * it in both.
 */
package tallavik.banclk.bestcool.service;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

class BoundServiceConnection implements ServiceConnection {

		ServiceConnection delegate;
		
		BoundServiceConnection(ServiceConnection aDelegate) {
			delegate = aDelegate;
		}
			
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The cast only works when the service returns a LocalBinder, which means the client
			// is bound in the same process.
			ServiceBinder.service = ((LocalBinder)service).getService();
			if(delegate != null) {
				delegate.onServiceConnected(name, service);
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			if(delegate != null) {
				delegate.onServiceDisconnected(name);
			}
			ServiceBinder.service = null;
		}
	}
