/*
 * Hands the SgSearchService instance straight to clients bound in the same process.
 */
package tallavik.banclk.bestcool.service;

import android.os.Binder;

public class LocalBinder extends Binder {
		
		final SgSearchService service;
		
		public LocalBinder(SgSearchService aService) {
			super();
			this.service = aService;
		}
		
		public SgSearchService getService() {
			return service;
		}		
	}
