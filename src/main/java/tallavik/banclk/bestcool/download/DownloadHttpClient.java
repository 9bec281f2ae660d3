package tallavik.banclk.bestcool.download;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;

import java.io.IOException;

/**
 * The HTTP client of one DownloadThread. It speaks plain http only and follows the JVM's proxy
 * settings; HttpThreadGuard and RequestLoggingInterceptor see every request.
 */
class DownloadHttpClient {
    // While true for a thread, HttpThreadGuard refuses that thread's requests.
    static final ThreadLocal<Boolean> threadBlocked = new ThreadLocal<Boolean>();

    // null: requests are not logged
    Logger logger = null;

    final CloseableHttpClient client;

    DownloadHttpClient() {
        client = HttpClientBuilder.create()
                .setConnectionManager(new BasicHttpClientConnectionManager(RegistryBuilder.<ConnectionSocketFactory>create()
                        .register("http", PlainConnectionSocketFactory.getSocketFactory()).build()))
                .useSystemProperties()
                .addInterceptorFirst(new HttpThreadGuard())
                .addInterceptorLast(new RequestLoggingInterceptor(this))
                .build();
    }

    static String formatRequest(HttpUriRequest request, boolean verbose) {
        return request.getMethod() + " " + request.getURI();
    }

    void close() {
        try {
            client.close();
        } catch (IOException e) {
        }
    }
}
