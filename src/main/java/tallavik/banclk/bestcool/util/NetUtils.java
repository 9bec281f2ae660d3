/*
 * Static helpers for HTTP fetching. downloadBitmap reads a whole URL into memory and reads only
 * the image bounds first. It then decodes with a sample size scaled to a target height of 200
 * pixels. fetchText and fetchTextGb2312 send a fixed browser User-Agent and read the whole body,
 * decoding it with the platform default charset and with GB2312 respectively. Both return an empty
 * string on any exception, and all readers share copyStream and closeQuietly.
 */
package tallavik.banclk.bestcool.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 工具类，主要是包含了下载相关或是网络请求相关的工具方法
 */
public class NetUtils {

	/**
	 * 从url地址下载图片.
	 * 
	 * @param urlString
	 *            图片所在的URL
	 * @return 下载成功后返回图片的 {@code Bitmap} 对象 ,当下载出现IO异常或数据无法解码时, 返回null
	 */
	public static Bitmap downloadBitmap(String urlString) {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new BufferedInputStream(new URL(urlString).openStream(), 4096);
			final ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
			out = new BufferedOutputStream(dataStream, 4096);
			copyStream(in, out);
			out.flush();
			final byte[] data = dataStream.toByteArray();
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// 不去真的解析图片，只是获取图片的头部信息，包含宽度高度
			opts.inJustDecodeBounds = true;
			// With inJustDecodeBounds set, this call returns no bitmap and only fills outHeight.
			// For data it cannot parse, outHeight stays -1, which gives a ratio of 0.
			BitmapFactory.decodeByteArray(data, 0, data.length, opts);
			// 得到图片的高度
			int imgHeight = opts.outHeight;
			// 按高度与目标高度200的比例设置采样率
			int heightRatio = (int) (imgHeight / 200.0F);
			// A 1000-pixel-tall image gives a ratio of 5, which the decoder rounds down to the
			// power of two 4, giving a 250-pixel-tall bitmap. Heights under 200 give 0, which is
			// raised to 1 for a full-size decode.
			opts.inSampleSize = heightRatio > 0 ? heightRatio : 1;
			opts.inJustDecodeBounds = false;
			// 解析图片
			Bitmap bitmap = BitmapFactory
					.decodeByteArray(data, 0, data.length, opts);
			// decodeByteArray returns null for data it cannot decode, and that null is passed on
			// to the caller.
			if (bitmap == null) {
				return null;
			}
			int wend = (int) bitmap.getWidth();
			int hend = (int) bitmap.getHeight();

			Log.e("A", "wend" + wend);
			Log.e("A", "hend" + hend);

			return bitmap;
		} catch (final IOException e) {
			return null;
		} finally {
			closeQuietly(in);
			closeQuietly(out);
		}
	}

	/**
	 * Closes a non-null stream and swallows any exception, so a failed close in a finally block
	 * does not replace the method's result.
	 */
	private static void closeQuietly(Closeable closeable) {
		try {
			if (closeable != null) {
				closeable.close();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * copy from input to output.
	 * 
	 * @param input
	 * @param output
	 * @throws IOException
	 */
	private static void copyStream(InputStream input, OutputStream output)
			throws IOException {
		// Copies in 4096-byte chunks until read returns -1, writing only the count actually read
		// on each pass.
		byte[] stuff = new byte[4096];
		int read = 0;
		while ((read = input.read(stuff)) != -1) {
			output.write(stuff, 0, read);
		}
	}

	public static String fetchText(String urlString) {
		String ret = "";
		InputStream in = null;
		OutputStream out = null;
		try {
			URL url = new URL(urlString);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestProperty(
					"User-Agent",
					"Mozilla/5.0 (Windows; U; Windows NT 5.1; ja; rv:1.9.0.6) Gecko/2009011913 Firefox/3.0.6");
			conn.setDoInput(true);

			in = new BufferedInputStream(conn.getInputStream(), 4096);
			final ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
			out = new BufferedOutputStream(dataStream, 4096);
			copyStream(in, out);
			out.flush();
			final byte[] data = dataStream.toByteArray();
			// new String(data) decodes with the platform default charset.
			ret = new String(data);
		} catch (Exception e) {
			// Any failure, including an error status that makes getInputStream throw, leaves ret
			// empty. An error and an empty body therefore return the same value.
			e.printStackTrace();
		} finally {
			closeQuietly(in);
			closeQuietly(out);
		}
		return ret;
	}

	public static String fetchTextGb2312(String urlString) {
		String ret = "";
		InputStreamReader inputReader = null;
		try {
			URL url = new URL(urlString);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestProperty(
					"User-Agent",
					"Mozilla/5.0 (Windows; U; Windows NT 5.1; ja; rv:1.9.0.6) Gecko/2009011913 Firefox/3.0.6");
			conn.setDoInput(true);
			inputReader = new InputStreamReader(conn.getInputStream(), "GB2312");
			StringBuilder sb = new StringBuilder(4096);
			char[] buffer = new char[4096];
			// Stops on the first read that returns 0 or -1, where -1 marks the end of the stream.
			while (true) {
				int read = inputReader.read(buffer, 0, 4096);

				if (read > 0)
					sb.append(buffer, 0, read);
				else
					break;
			}

			ret = sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeQuietly(inputReader);
		}
		return ret;
	}

}
