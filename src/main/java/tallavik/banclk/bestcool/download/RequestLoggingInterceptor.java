/*
 * Logs each outgoing HTTP request through the owning DownloadHttpClient's logger, if that logger
 * is present and enabled. The text comes from the client's formatRequest, at the logger's verbose
 * setting.
 */
package tallavik.banclk.bestcool.download;

import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.protocol.HttpContext;

class RequestLoggingInterceptor implements HttpRequestInterceptor {
	final DownloadHttpClient downloader;
	RequestLoggingInterceptor(DownloadHttpClient downloader) {
		this.downloader = downloader;
	}
	public void process(HttpRequest req, HttpContext ctxt) {
		// The logger is read again on every request, so a logger change on the client takes effect
		// at once. Requests that are not HttpUriRequest are not logged.
		Logger logger = downloader.logger;
		if(logger != null && logger.isLoggable()) {
			if (req instanceof HttpUriRequest) {
				logger.println(DownloadHttpClient.formatRequest((HttpUriRequest) req, logger.isVerbose()));
			}
		}
	}
}
