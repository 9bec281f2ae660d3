/*
 * Downloads a page from the music search site in two requests. The first fetches the site's home
 * page and pulls the SSUID and SUV cookie values out of its response headers. The second requests
 * the given URI and sends those values back as a Cookie header. Both bodies are decoded as GB2312;
 * only the second is returned, and any failure in it yields an empty string.
 */
package tallavik.banclk.bestcool.util;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class PageFetcher {
	
	public static String fetchPage(String uri) {
		
		String page = "";
		String ssuid = "";
		String suv = "";
		InputStreamReader reader = null;
		HttpURLConnection httpCon;
		
		// Visit the home page first to pick up the SSUID and SUV cookies.
		try {
			URL url = new URL("http://mp3.sogou.com/");
			httpCon = (HttpURLConnection)url.openConnection();
			httpCon.setRequestProperty("Accept", "text/html, application/xhtml+xml, */*");
			httpCon.setRequestProperty("Accept-Language", "zh-CN");
			httpCon.setRequestProperty("User-Agent", "Mozilla/5.0 (compatible; MSIE 9.0; Windows NT 6.1; WOW64; Trident/5.0)");
			httpCon.setDoInput(true);
			  
			  // getHeaderField(i) is positional, so only the first ten header values are scanned;
			  // a null means the headers have run out and ends the scan.
			  for( int i = 0; i < 10; i++) {
				  String cookie = httpCon.getHeaderField(i); 
				  if (cookie == null)
					  break;
				  if (cookie.startsWith("SSUID=")) {
					  int ind = cookie.indexOf(";");
					  if (ind > 0) {
						  // 6 is the length of "SSUID=", so the value runs up to the first
						  // semicolon; e.g. "SSUID=abc; path=/" gives abc.
						  ssuid = cookie.substring(6, ind);
					  }
				  } else if (cookie.startsWith("SUV=")) {
					  int ind = cookie.indexOf(";");
					  if (ind > 0) {
						  suv = cookie.substring(4, ind);
					  }  
				  }
			  }
			  
			reader = new InputStreamReader(httpCon.getInputStream(), "GB2312");
			StringBuilder sb = new StringBuilder( 4096 );
			char[] readBuf = new char[4096];
			int readCount;
			while( ( readCount = reader.read( readBuf, 0, 4096 ) ) > 0 ) {
				sb.append( readBuf, 0, readCount );
			}
			page = sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			page = "";
		} finally {
			closeQuietly(reader);
		}
		
		// On failure "" is returned.
		try {
			URL url = new URL(uri);
			httpCon = (HttpURLConnection)url.openConnection();
			httpCon.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows; U; Windows NT 5.1; ja; rv:1.9.0.6) Gecko/2009011913 Firefox/3.0.6");
			// If the first request failed, both values stay empty and the header still goes out as
			// "SSUID=; SUV=".
			httpCon.setRequestProperty("Cookie", "SSUID="+ssuid+"; SUV="+suv);
			httpCon.setDoInput(true);
			  
			reader = new InputStreamReader(httpCon.getInputStream(), "GB2312");
			StringBuilder sb = new StringBuilder( 4096 );
			char[] readBuf = new char[4096];
			int readCount;
			while( ( readCount = reader.read( readBuf, 0, 4096 ) ) > 0 ) {
				sb.append( readBuf, 0, readCount );
			}
			page = sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			page = "";
		} finally {
			closeQuietly(reader);
		}
		return page;
	}
	
	private static void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
			}
		}
	}
}
