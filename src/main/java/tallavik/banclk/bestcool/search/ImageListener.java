/*
 * Callbacks for an image load: start, loaded bitmap, then finish with a failure flag.
 */
package tallavik.banclk.bestcool.search;

import android.graphics.Bitmap;

public interface ImageListener {
	public abstract void onImageLoadStarted();
	public abstract void onImageLoaded(Bitmap b);
	public abstract void onFinished(boolean failed);
}
