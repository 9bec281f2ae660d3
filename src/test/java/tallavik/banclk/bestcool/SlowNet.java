package tallavik.banclk.bestcool;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.StandIns;

/**
 * The network between the app and the web stand-in for the download tests: the JVM proxy points
 * here and requests go on to the stand-in. Answers come in 1 KB pieces, delayMs apart; cut drops
 * a transfer midway; reply (a status line and headers) answers instead of the stand-in.
 */
final class SlowNet implements Runnable {
    volatile int delayMs;
    volatile boolean cut;
    volatile String reply;
    final List<String> requests = new CopyOnWriteArrayList<String>();
    private final ServerSocket server;

    SlowNet(int delayMs) throws Exception {
        // Downloads an earlier test left running end first: they would write to this test's rows,
        // which get the same ids.
        awaitDownloads();
        this.delayMs = delayMs;
        server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(this, "slow-net");
        t.setDaemon(true);
        t.start();
        System.setProperty("http.proxyPort", String.valueOf(server.getLocalPort()));
    }

    /** Waits for the running service passes, then for the downloads (a pass may start one). */
    static void awaitDownloads() throws InterruptedException {
        for (String kind : new String[] {".download.UpdateThread", ".download.DownloadThread"}) {
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                if (t.getClass().getName().endsWith(kind)) t.join(20000);
            }
        }
    }

    void close() throws Exception {
        System.setProperty("http.proxyPort", String.valueOf(StandIns.port()));
        server.close();
    }

    public void run() {
        while (true) {
            try {
                final Socket s = server.accept();
                new Thread(new Runnable() {
                    public void run() {
                        serve(s);
                    }
                }).start();
            } catch (Exception e) {
                return;
            }
        }
    }

    private void serve(Socket client) {
        try {
            InputStream in = client.getInputStream();
            StringBuilder head = new StringBuilder();
            while (head.indexOf("\r\n\r\n") < 0) {
                int b = in.read();
                if (b < 0) return;
                head.append((char) b);
            }
            requests.add(head.toString());
            OutputStream out = client.getOutputStream();
            if (reply != null) {
                out.write((reply + "\r\nContent-Length: 0\r\nConnection: close\r\n\r\n").getBytes("ISO-8859-1"));
                return;
            }
            Socket up = new Socket("127.0.0.1", StandIns.port());
            try {
                up.getOutputStream().write(head.toString().getBytes("ISO-8859-1"));
                InputStream upIn = up.getInputStream();
                byte[] buf = new byte[1024];
                for (int n; (n = upIn.read(buf)) > 0 && !cut; ) {
                    out.write(buf, 0, n);
                    out.flush();
                    Thread.sleep(delayMs);
                }
            } finally {
                up.close();
            }
        } catch (Exception e) {
            // the app went away
        } finally {
            try {
                client.close();
            } catch (Exception e) {
            }
        }
    }
}
