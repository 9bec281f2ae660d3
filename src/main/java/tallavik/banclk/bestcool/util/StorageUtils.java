/*
 * Helpers for formatting track durations, reading whole text files, checking SD card state,
 * repairing mis-decoded GBK text and creating a file together with its parent directories. The
 * encoder and decoder fields are static instances shared by every reencode call.
 */
package tallavik.banclk.bestcool.util;

import android.content.Context;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.util.Random;

/**
 * Utility class for misc storage tasks.
 *
 */
public class StorageUtils {
	
	private static Random random = new Random();
	private static boolean warned = false;
	private static CharsetEncoder isoEncoder = Charset.forName("ISO-8859-1").newEncoder();
	private static CharsetDecoder gbkDecoder = Charset.forName("GBK").newDecoder();

	/**
	 * Takes milliseconds and shows minutes and seconds only; e.g. 3725000 ms gives 3725 s, minutes
	 * 2 and seconds 5, printed as 02:05 with the hour left out.
	 */
	public static String formatDuration(int duration) {
		duration /= 1000;
		int hours = duration/3600;
		int minutes = (duration/60)%60;
		int seconds = duration%60;
		return String.format("%02d:%02d", minutes, seconds);
	}
	
	public static String readFile(File f) {
		String out = null;
		
		try {
			// Decodes with the platform default charset, matching FileCache.saveText; any error
			// makes the method return null.
			InputStreamReader reader = new InputStreamReader(new FileInputStream(f));
			StringBuilder sb = new StringBuilder( 4096 );
			char[] readBuf = new char[4096];
			int readCount;
			while( ( readCount = reader.read( readBuf ) ) > 0 ) {
				sb.append( readBuf, 0, readCount );
			}
			reader.close();
			out = sb.toString();
		} catch (Exception e) {
			
		}
		
		return out;
	}
	
	public static String readFile(String fpath) {
		return readFile(new File(fpath));
	}
	
	public static boolean checkSdCardMounted(Context context) {
		if( Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) )
		{
			return true;
		}
		else
		{
			Toast.makeText(context, "Please mount your SD card first!", Toast.LENGTH_LONG).show();
			return false;
		}
	}
	
	/**
	 * Reverses a wrong decode: text that was read as ISO-8859-1 is turned back into its raw bytes,
	 * which are then decoded as GBK. If a character lies outside ISO-8859-1 or the bytes are not
	 * valid GBK, the input comes back unchanged.
	 */
	public static String reencode(String input) {
		try {
			ByteBuffer bb = isoEncoder.encode(CharBuffer.wrap(input));
			return gbkDecoder.decode(bb).toString();
		} catch (Exception e) {
		}
		return input;
	}
	
	public static boolean ensureFileExists(String fname) {
		File f = new File(fname);
		if (f.exists()) return true;
		// Make sure that we won't try to create the directory
		// to an non-existing root.
		int ind = fname.indexOf('/', 1);
		if (ind < 1) {
			return false;
		}
		String root = fname.substring(0, ind);
		if (!new File(root).exists()) {
			return false;
		}
		// ensure dir path exists
		File dir = f.getParentFile();
		dir.mkdirs();
		try {
			return f.createNewFile();
		} catch (IOException e) {
		    Log.e("ensureFileExists", "File creation failed", e);
		}
		return false;
	}
	
}
