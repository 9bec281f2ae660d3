/*
 * Interceptor that refuses HTTP requests on any thread where
 * DownloadHttpClient.threadBlocked.get() returns true. A null or false value lets the request
 * through.
 */
package tallavik.banclk.bestcool.download;

import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.protocol.HttpContext;

final class HttpThreadGuard implements HttpRequestInterceptor
{

	public void process(HttpRequest request, HttpContext context)
    {
        if(DownloadHttpClient.threadBlocked.get() != null && DownloadHttpClient.threadBlocked.get().booleanValue())
            throw new RuntimeException("This thread forbids HTTP requests");
        else
            return;
    }
}
