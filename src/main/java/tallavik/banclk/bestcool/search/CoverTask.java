/*
 * Downloads cover art for an artist and album on a background thread, adds a mirrored, fading
 * reflection, and passes the bitmap to an ImageListener. loadCover first reads the album-info
 * response and falls back to the artist-images response. The first bitmap that downloads is
 * published through publishProgress, so onImageLoaded runs on the UI thread before onFinished. The
 * result code is 1 when an image was published and 0 otherwise, and onFinished receives failed =
 * (code != 1).
 */
package tallavik.banclk.bestcool.search;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.os.AsyncTask;

import tallavik.banclk.bestcool.util.LastFmUrls;
import tallavik.banclk.bestcool.util.NetUtils;

public class CoverTask extends AsyncTask<String, Bitmap, Integer> {
	/**
	 * Static, so each constructor overwrites it and the density from the most recently constructed
	 * task scales the images of every task.
	 */
	private static float density;
	private ImageListener listener;

	public CoverTask(Context context, ImageListener listener) {
		this.listener = null;
		this.listener = listener;
		density = context.getResources().getDisplayMetrics().density;
	}

	/**
	 * Scales by density, then appends a quarter-height mirrored strip below a 4-pixel band. For
	 * density 2 and a 100x100 input, scaled is 200x200, the reflection copies rows 50 to 99
	 * flipped, and the result is 200x250. A failed scale returns the input unchanged; a failed
	 * allocation of the output returns the scaled bitmap without a reflection.
	 */
	private static Bitmap addReflection(Bitmap bitmap) {
		Bitmap scaled;
		try {
			scaled = Bitmap.createScaledBitmap(bitmap,
					(int) (density * bitmap.getWidth()),
					(int) (density * bitmap.getHeight()), true);
		} catch (Exception | OutOfMemoryError e) {
			return bitmap;
		}

		int width = scaled.getWidth();

		int height = scaled.getHeight();
		Matrix matrix = new Matrix();
		matrix.preScale(1, -1);
		Bitmap reflection = Bitmap.createBitmap(scaled, 0, height / 4, width,
				height / 4, matrix, false);
		Bitmap withReflection;
		try {
			withReflection = Bitmap.createBitmap(width, height + height / 4,
					Bitmap.Config.ARGB_8888);
		} catch (Exception | OutOfMemoryError e) {
			return scaled;
		}

		Canvas canvas = new Canvas(withReflection);
		canvas.drawBitmap(scaled, 0, 0, null);
		Paint p = new Paint();
		// A default Paint is opaque black, so this fills the 4-pixel band between the image and
		// its reflection.
		canvas.drawRect(0, height, width, height + 4, p);
		canvas.drawBitmap(reflection, 0, height + 4, null);
		p = new Paint();
		LinearGradient shader = new LinearGradient(0, scaled.getHeight(), 0,
				withReflection.getHeight() + 4, 0x70ffffff, 0x00ffffff, Shader.TileMode.CLAMP);
		p.setShader(shader);
		// DST_IN keeps the pixels already drawn and scales their alpha by the gradient's, fading
		// the reflection from alpha 0x70 at its top to 0 at its bottom.
		p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		canvas.drawRect(0, height, width, height
				+ reflection.getHeight() + 4, p);
		return withReflection;
	}

	private static String extractLargeImage(String xml) {
		if (xml == null)
			return null;
 		// Passes the markers around the extralarge image element to SongSearchTask.extract; a null
 		// response yields null without calling it.
 		String mUrlLarge = SongSearchTask.extract(xml, "extralarge\">", "</image>");
		if (mUrlLarge != null)
			mUrlLarge = mUrlLarge.trim();

		return mUrlLarge;
	}

	private static String extractLargeImageAlt(String xml) {
		if (xml == null)
			return null;
		// Two extract calls: first the text from the quoted extralarge value up to "/size>", then
		// the part between the first ">" and the following "<" inside it.
		String s = SongSearchTask.extract(xml, "\"extralarge\"", "/size>");
		if (s == null)
			return null;
		s = SongSearchTask.extract(s, ">", "<");
		if (s != null)
			s = s.trim();
		return s;
	}

	protected Integer loadCover(String[] params) {
		String artistName = params[0];
		String albumName = params[1];
		// params must hold the artist at index 0 and the album at index 1.
		String infoUrl = LastFmUrls.albumInfoUrl(artistName, albumName);
		String uri = extractLargeImage(NetUtils.fetchText(infoUrl));
		if (uri != null) {
			Bitmap bitmap = NetUtils.downloadBitmap(uri);
			if (bitmap != null) {
				publishProgress(new Bitmap[] { addReflection(bitmap) });
				return 1;
			}
		}
		// Reached when the album lookup yields no URL or its download fails; the artist image is
		// tried once.
		String uriAlt = extractLargeImageAlt(NetUtils.fetchText(LastFmUrls
				.artistImagesUrl(artistName)));
		if (uriAlt != null) {
			Bitmap albumArt = NetUtils.downloadBitmap(uriAlt);
			if (albumArt != null) {
				publishProgress(new Bitmap[] { addReflection(albumArt) });
				return 1;
			}
		}
		return 0;
	}

	protected void onCoverDone(Integer rc) {
		if (this.listener != null)
			this.listener.onFinished(rc != 1);
	}

	protected void onCoverImage(Bitmap[] params) {
		if (this.listener != null)
			this.listener.onImageLoaded(params[0]);
	}

	protected void onCancelled() {
		// Clearing the listener drops any callbacks delivered after cancellation.
		this.listener = null;
	}

	@Override
	protected Integer doInBackground(String[] objects) {
		return loadCover(objects);
	}

	@Override
	protected void onPreExecute() {
		if (listener != null) {
			listener.onImageLoadStarted();
		}
	}

	@Override
	protected void onPostExecute(Integer integer) {
		onCoverDone(integer);
	}

	@Override
	protected void onProgressUpdate(Bitmap... values) {
		onCoverImage(values);
	}
}
