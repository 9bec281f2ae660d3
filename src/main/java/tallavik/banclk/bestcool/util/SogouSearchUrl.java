/*
 * Builds a search URL for the music site with the query GBK-encoded; if GBK is unsupported, the
 * raw query is appended unencoded.
 */
package tallavik.banclk.bestcool.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class SogouSearchUrl {
	public static final String buildUrl(String query) {
		String queryStr;
		try {
			queryStr = URLEncoder.encode(query, "GBK");
			queryStr =  "http://mp3.sogou.com/music.so?pf=mp3&ac=1&query="+queryStr;
		} catch (UnsupportedEncodingException e) {
			queryStr = "http://mp3.sogou.com/music.so?pf=mp3&ac=1&query="+query;
		}
		return queryStr;
	}
}
