/*
 * Fetches a page by GET with a 5-second connect timeout and returns its body decoded as gb2312. A
 * status other than 200 throws a RuntimeException, and read errors propagate as IOException. A
 * malformed URL is caught, so the method returns null. Once a connection has been opened, it is
 * disconnected on every path.
 */
package tallavik.banclk.bestcool.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 *  通过指定的URL得到其服务器返回的页面文本，用于需要进行HTML/XML页面解析的场合
 *
 */
public class PlainPageFetcher {
	
	/**
	 * 根据指定的URL地址，获取其返回的文本数据
	 * @param url  请求的URL地址
	 * @return 对应的页面文本, 如果URL格式错误，那么返回null.
	 * @throws IOException
	 */
	public static String fetchPage( String url ) throws IOException {
		URL urlObj = null ;
		HttpURLConnection conn = null;
		String pageData = null;
		try {
			urlObj = new URL(url) ;
			// 采用GET请求
			conn = (HttpURLConnection) urlObj.openConnection();
			conn.setRequestProperty("User-Agent", "Apache-HttpClient/UNAVALABLE(java 1.4)");
			// 设置连接等待时间
			conn.setConnectTimeout(5000);
			conn.connect();
			// 读起HTTP头的一些参数，如果响应码不是200则报错
			int hResponseCode = conn.getResponseCode();
			if (hResponseCode != HttpURLConnection.HTTP_OK) {
				throw new RuntimeException("request url failed");
			}
			
			InputStream is = conn.getInputStream();
			InputStreamReader isr = new InputStreamReader( is, "gb2312" ) ;
			char[] bytes = new char[1024 * 4];
	        StringBuffer buf = new StringBuffer() ;
	        int byteread=0;
	        // Reads up to 4096 chars per pass until the reader returns -1 at the end of the
	        // stream.
	        while((byteread = isr.read(bytes, 0,1024*4)) != -1) {
	           buf.append(bytes,0,byteread) ;
	        }
			pageData = buf.toString() ;
		} catch ( MalformedURLException e ) {
			e.printStackTrace();
		} finally {
			// Disconnect releases the connection and its stream, after a refused status or read error too.
			if (conn != null)
				conn.disconnect();
		}	
		return pageData;
	}

}
