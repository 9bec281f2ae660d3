/*
 * Stand-in for the music web services the app names (mp3.sogou.com, music.sogou.com,
 * cgi.music.soso.com, ws.audioscrobbler.com, mp3.baidu.com, the qq stream hosts and the image
 * hosts): one small HTTP server on a free loopback port, reached as the JVM's HTTP proxy, so that
 * requests arrive in absolute form. Every page is built from the catalogue (Catalogue) in the
 * shape the app's parsers read; MP3s and images are generated (MediaFiles). A cgi.music.soso.com
 * page of an artist holds the artist card as a small table before the results.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class WebStandIn implements Runnable {

    /** Result rows per page of the two search engines. */
    static final int PAGE_SIZE = 4;

    private static WebStandIn instance;

    private final ServerSocket server;
    private final Catalogue catalogue = Catalogue.get();

    private WebStandIn() throws IOException {
        server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
    }

    /** Starts the server once per JVM; returns its port. */
    static synchronized int start() {
        if (instance == null) {
            try {
                instance = new WebStandIn();
            } catch (IOException e) {
                throw new IllegalStateException("web stand-in cannot listen", e);
            }
            Thread t = new Thread(instance, "web-stand-in");
            t.setDaemon(true);
            t.start();
        }
        return instance.server.getLocalPort();
    }

    @Override
    public void run() {
        while (true) {
            try {
                final Socket socket = server.accept();
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        serve(socket);
                    }
                }, "web-stand-in-request");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    // ---------------------------------------------------------------- HTTP

    static final class Request {
        String method, host, path, query = "";
        final Map<String, String> headers = new LinkedHashMap<String, String>();

        /** The raw (undecoded) value of a query parameter, or null. */
        String raw(String name) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0 && pair.substring(0, eq).equals(name)) {
                    return pair.substring(eq + 1);
                }
            }
            return null;
        }

        String param(String name, String charset) {
            String v = raw(name);
            if (v == null) {
                return null;
            }
            try {
                return URLDecoder.decode(v, charset);
            } catch (Exception e) {
                return v;
            }
        }
    }

    static final class Response {
        int status = 200;
        String reason = "OK";
        final List<String[]> headers = new ArrayList<String[]>();
        byte[] body = new byte[0];

        Response header(String name, String value) {
            headers.add(new String[] { name, value });
            return this;
        }
    }

    private void serve(Socket socket) {
        try {
            socket.setSoTimeout(30000);
            InputStream in = socket.getInputStream();
            String line = readLine(in);
            if (line == null) {
                return;
            }
            Request req = new Request();
            // "METHOD target HTTP/1.1"; a target with raw spaces (which Android's client would
            // have encoded) is taken whole
            int first = line.indexOf(' '), last = line.lastIndexOf(" HTTP/");
            req.method = first < 0 ? line : line.substring(0, first);
            String target = first < 0 ? "/" : line.substring(first + 1, last > first ? last : line.length()).replace(" ", "%20");
            while ((line = readLine(in)) != null && line.length() > 0) {
                int colon = line.indexOf(':');
                if (colon > 0) {
                    req.headers.put(line.substring(0, colon).trim().toLowerCase(Locale.US), line.substring(colon + 1).trim());
                }
            }
            String len = req.headers.get("content-length");
            if (len != null) {
                // The request body is read and thrown away, so in this stub a POST gets the same
                // page as a GET of the same address.
                for (long n = Long.parseLong(len); n > 0 && in.read() >= 0; n--) {
                }
            }
            if (target.startsWith("http://")) {
                target = target.substring("http://".length());
                int slash = target.indexOf('/');
                req.host = slash < 0 ? target : target.substring(0, slash);
                target = slash < 0 ? "/" : target.substring(slash);
            } else {
                req.host = req.headers.get("host");
            }
            if (req.host == null) {
                req.host = "";
            }
            req.host = req.host.toLowerCase(Locale.US);
            int colon = req.host.indexOf(':');
            if (colon >= 0) {
                req.host = req.host.substring(0, colon);
            }
            int q = target.indexOf('?');
            req.path = q < 0 ? target : target.substring(0, q);
            req.query = q < 0 ? "" : target.substring(q + 1);

            Response res;
            try {
                res = route(req);
            } catch (Exception e) {
                e.printStackTrace();
                res = text(500, "Internal Server Error", "text/plain", "stand-in failure: " + e, "UTF-8");
            }
            write(socket.getOutputStream(), req, res);
        } catch (IOException e) {
            // the client went away
        } finally {
            try {
                socket.close();
            } catch (IOException e) {
            }
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) >= 0) {
            if (c == '\n') {
                break;
            }
            if (c != '\r') {
                b.write(c);
            }
        }
        if (c < 0 && b.size() == 0) {
            return null;
        }
        return b.toString("ISO-8859-1");
    }

    private static void write(OutputStream out, Request req, Response res) throws IOException {
        StringBuilder head = new StringBuilder();
        head.append("HTTP/1.1 ").append(res.status).append(' ').append(res.reason).append("\r\n");
        head.append("Server: stand-in\r\n");
        for (String[] h : res.headers) {
            head.append(h[0]).append(": ").append(h[1]).append("\r\n");
        }
        head.append("Content-Length: ").append(res.body.length).append("\r\n");
        // Every response closes the connection, unlike the HTTP/1.1 default of persistent
        // connections, so each request in this stub needs a new socket.
        head.append("Connection: close\r\n\r\n");
        out.write(head.toString().getBytes("ISO-8859-1"));
        if (!"HEAD".equals(req.method)) {
            out.write(res.body);
        }
        out.flush();
    }

    private static Response text(int status, String reason, String type, String body, String charset) {
        Response res = new Response();
        res.status = status;
        res.reason = reason;
        res.header("Content-Type", type + "; charset=" + charset);
        try {
            res.body = body.getBytes(charset);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return res;
    }

    private static Response page(String html) {
        return text(200, "OK", "text/html", html, "GBK");
    }

    private static Response notFound() {
        return text(404, "Not Found", "text/html", "<html><body><h1>404 Not Found</h1></body></html>", "GBK");
    }

    // ---------------------------------------------------------------- routing

    private Response route(Request req) throws IOException {
        String host = req.host, path = req.path;
        String lower = path.toLowerCase(Locale.US);
        if (lower.endsWith(".mp3")) {
            return mp3(req);
        }
        if (lower.endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith(".jpeg")) {
            // Any host's .png, .jpg or .jpeg path gets the same generated PNG at size 252, typed
            // image/png, whatever format or size the path names; a real image host serves the
            // named file in its own format.
            Response res = new Response();
            res.header("Content-Type", "image/png");
            res.body = MediaFiles.png(path, 252);
            return res;
        }
        if (host.equals("mp3.sogou.com")) {
            if (path.equals("/")) {
                return sogouHome();
            }
            if (path.equals("/music.so")) {
                return sogouSearch(req);
            }
            if (path.equals("/down.so")) {
                return sogouLinkPage(req);
            }
            if (path.startsWith("/lyric/")) {
                return sogouLyric(path.substring("/lyric/".length()));
            }
            if (path.equals("/tag.so")) {
                return sogouTag(req);
            }
        } else if (host.equals("music.sogou.com")) {
            if (path.startsWith("/song/") && path.endsWith(".html")) {
                return sogouChart(path.substring("/song/".length(), path.length() - ".html".length()));
            }
        } else if (host.equals("cgi.music.soso.com")) {
            if (path.equals("/fcgi-bin/m.q")) {
                return sosoSearch(req);
            }
        } else if (host.equals("ws.audioscrobbler.com")) {
            if (path.startsWith("/2.0")) {
                return lastFm(req);
            }
        } else if (host.equals("mp3.baidu.com")) {
            if (path.equals("/lrc")) {
                return baiduLyric(req);
            }
        }
        return notFound();
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String gbk(String s) {
        try {
            return URLEncoder.encode(s, "GBK");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static int pageNumber(String value) {
        try {
            return Math.max(1, Integer.parseInt(value));
        } catch (Exception e) {
            return 1;
        }
    }

    private static <T> List<T> pageOf(List<T> all, int page) {
        int from = Math.min(all.size(), (page - 1) * PAGE_SIZE);
        return all.subList(from, Math.min(all.size(), from + PAGE_SIZE));
    }

    // ---------------------------------------------------------------- mp3.sogou.com

    private Response sogouHome() {
        Response res = page("<html><head><title>sogou mp3</title></head><body><form action=\"/music.so\">"
                + "<input name=\"query\"/></form></body></html>");
        long now = System.currentTimeMillis();
        // The Date header is a fixed value here, whereas a real server sends the time of the
        // response.
        res.header("Date", "Thu, 01 Jan 2015 00:00:00 GMT");
        res.header("Cache-Control", "private");
        res.header("Set-Cookie", "SSUID=" + Long.toHexString(now) + "A1; path=/; domain=.sogou.com");
        res.header("Set-Cookie", "SUV=" + (now % 100000000L) + "2015; path=/; expires=Sun, 29 Dec 2024 00:00:00 GMT; domain=.sogou.com");
        res.header("P3P", "CP=\"CURa ADMa DEVa PSAo PSDo OUR BUS UNI PUR INT DEM STA PRE COM NAV OTC NOI DSP COR\"");
        res.header("Pragma", "No-cache");
        res.header("Expires", "Thu, 01 Jan 1970 00:00:00 GMT");
        res.header("Vary", "Accept-Encoding");
        return res;
    }

    /** The songlist table of mp3.sogou.com (search results and tag pages). */
    private String songTable(List<Catalogue.Song> songs) {
        StringBuilder b = new StringBuilder();
        b.append("<table id=\"songlist\" width=\"100%\" cellspacing=\"0\">\n");
        b.append("<tr><th class=\"num\">#</th><th>song</th><th>singer</th><th>album</th><th>listen</th>"
                + "<th>fav</th><th>download</th><th>lyric</th><th>size</th><th>format</th></tr>\n");
        int n = 0;
        for (Catalogue.Song s : songs) {
            n++;
            String t = gbk(s.title), a = gbk(s.artist), al = gbk(s.album);
            b.append("<tr>");
            b.append("<td class=\"num\">").append(n).append("</td>");
            b.append("<td><a title=\"").append(t).append("\" onClick=\"o2('id=").append(s.id).append("&s=").append(t)
                    .append("');\" href=\"javascript:void(0)\">").append(esc(s.title)).append("</a></td>");
            b.append("<td><a title=\"").append(a).append("\" href=\"/music.so?query=").append(a).append("\">")
                    .append(esc(s.artist)).append("</a></td>");
            b.append("<td><a href=\"/album/").append(s.id).append("\" title=\"").append(al).append("\">")
                    .append(esc(s.album)).append("</a></td>");
            b.append("<td><a href=\"javascript:void(0)\" class=\"listen\">listen</a></td>");
            b.append("<td><a href=\"javascript:void(0)\" class=\"fav\">fav</a></td>");
            b.append("<td><a href=\"javascript:void(0)\" onclick=\"window.open('/down.so?id=").append(s.id)
                    .append("&s=").append(t).append("&t=").append(a).append("&size=").append(s.size)
                    .append("','_blank','width=600,height=400')\">download</a></td>");
            b.append("<td><a href=\"/lyric/").append(s.id).append("\" target=\"_blank\">lyric</a></td>");
            b.append("<td nowrap>").append(s.size).append("<!--size--></td>");
            b.append("<td class=\"format\">mp3</td>");
            b.append("</tr>\n");
        }
        b.append("</table>\n");
        return b.toString();
    }

    private Response sogouSearch(Request req) {
        String query = req.param("query", "GBK");
        if (query == null) {
            query = "";
        }
        int page = pageNumber(req.raw("page"));
        List<Catalogue.Song> all = catalogue.search(query);
        StringBuilder b = new StringBuilder();
        b.append("<html><head><title>").append(esc(query)).append(" - sogou mp3</title></head><body>\n");
        b.append("<div class=\"result\">").append(all.size()).append(" songs</div>\n");
        b.append(songTable(pageOf(all, page)));
        b.append("<div class=\"p\">");
        String q = gbk(query);
        if (page > 1) {
            b.append("<a href=?pf=mp3&ac=1&query=").append(q).append("&page=").append(page - 1)
                    .append(" class=music_page_up>\u4e0a\u4e00\u9875</a> ");
        }
        b.append("<span>").append(page).append("</span> ");
        if (page * PAGE_SIZE < all.size()) {
            b.append("<a href=?pf=mp3&ac=1&query=").append(q).append("&page=").append(page + 1)
                    .append(" class=music_page_down>\u4e0b\u4e00\u9875</a>");
        }
        b.append("</div>\n</body></html>");
        return page(b.toString());
    }

    private Response sogouLinkPage(Request req) {
        Catalogue.Song s = null;
        try {
            s = catalogue.song(Integer.parseInt(req.raw("id")));
        } catch (Exception e) {
            String title = req.param("s", "GBK");
            if (title != null) {
                s = catalogue.songByNames(title, req.param("t", "GBK"));
            }
        }
        if (s == null) {
            return notFound();
        }
        return page("<html><head><title>" + esc(s.title) + "</title></head><body>\n"
                + "<div class=\"songinfo\">" + esc(s.title) + " - " + esc(s.artist) + "</div>\n"
                + "<div class=\"linkbox\"><a href=\"" + s.stream + "\" target=\"_blank\">" + esc(s.title)
                + ".mp3</a></div>\n</body></html>");
    }

    private Response sogouLyric(String id) {
        Catalogue.Song s;
        try {
            s = catalogue.song(Integer.parseInt(id));
        } catch (Exception e) {
            s = null;
        }
        if (s == null) {
            return notFound();
        }
        StringBuilder b = new StringBuilder();
        b.append("<html><body><div class=\"lyrbox\" id=\"lyric\">");
        for (int i = 0; i < s.lyric.length; i++) {
            if (i > 0) {
                b.append("<br/>");
            }
            b.append(esc(s.lyric[i]));
        }
        b.append("</div></body></html>");
        return page(b.toString());
    }

    private Response sogouTag(Request req) {
        String tag = req.raw("query");
        List<Catalogue.Song> songs = tag == null ? null : catalogue.charts.get(tag);
        if (songs == null) {
            songs = new ArrayList<Catalogue.Song>();
        }
        return page("<html><head><title>tag</title></head><body>\n" + songTable(songs) + "</body></html>");
    }

    // ---------------------------------------------------------------- music.sogou.com

    private Response sogouChart(String name) {
        int underscore = name.lastIndexOf('_');
        String key = underscore < 0 ? name : name.substring(0, underscore);
        List<Catalogue.Song> songs = catalogue.charts.get(key);
        if (songs == null) {
            return notFound();
        }
        StringBuilder b = new StringBuilder();
        b.append("<html><head><title>").append(key).append("</title></head><body>\n");
        b.append("<table style=\"border-bottom: medium none;\" width=\"100%\" cellspacing=\"0\"><tbody>\n");
        for (int i = 0; i < songs.size(); i += 2) {
            b.append(i == 0 ? "<tr >" : "<tr class=\"row\">");
            chartHalf(b, songs.get(i), i + 1, true);
            if (i + 1 < songs.size()) {
                chartHalf(b, songs.get(i + 1), i + 2, false);
            }
            b.append("</tr>\n");
        }
        b.append("</tbody></table>\n</body></html>");
        return page(b.toString());
    }

    private static void chartHalf(StringBuilder b, Catalogue.Song s, int rank, boolean left) {
        b.append("<td class=\"rank\">").append(rank).append("</td>");
        b.append(left ? "<td class=\"songname\" width=\"45%\" height=\"30\">" : "<td class=\"songname\" width=\"45%\">");
        b.append("<a t=\"").append(gbk(s.title)).append("\" href=\"javascript:void(0)\">").append(esc(s.title)).append("</a></td>");
        b.append("<td class=\"singger\"><a title=\"").append(gbk(s.artist)).append("\" href=\"javascript:void(0)\">")
                .append(esc(s.artist)).append("</a></td>");
        b.append("<td class=\"play\"><a href=\"javascript:void(0)\">play</a></td>");
        b.append("<td class=\"add\"><a href=\"javascript:void(0)\">add</a></td>");
        b.append("<td class=\"down\"><a href=\"javascript:void(0)\">down</a></td>");
        b.append("<td class=\"sp\"></td>");
    }

    // ---------------------------------------------------------------- cgi.music.soso.com

    private Response sosoSearch(Request req) {
        String word = req.param("w", "GBK");
        if (word == null) {
            word = "";
        }
        int page = pageNumber(req.raw("p"));
        List<Catalogue.Song> songs = pageOf(catalogue.search(word), page);
        StringBuilder b = new StringBuilder();
        b.append("<html><head><title>").append(esc(word)).append("</title>\n<script type=\"text/javascript\">\n");
        b.append("var LongTailKey = \"").append(Long.toHexString(0x5eedL * (1 + word.length()))).append("\";\n");
        b.append("</script></head><body>\n");
        Catalogue.Artist artist = catalogue.artist(word);
        if (artist != null) {
            b.append("<table class=\"singer\"><tr><td><a class=\"pic\" onclick=\"pgvClickStat('singer_pic');\" href=\"javascript:void(0)\">"
                    + "<img src=\"http://imgcache.qq.com/music/photo/singer/").append(gbk(artist.name))
                    .append(".jpg\"/></a></td></tr>\n<tr><td>").append(esc(artist.name)).append("</td></tr></table>\n");
        }
        b.append("<table class=\"data\">\n<tr><th>song</th><th>singer</th><th>album</th><th>listen</th><th>add</th>"
                + "<th>down</th><th>lyric</th><th>ring</th><th>fav</th><th>share</th><th>size</th></tr>\n");
        int n = (page - 1) * PAGE_SIZE;
        for (Catalogue.Song s : songs) {
            n++;
            b.append("<tr>");
            b.append("<td class=\"data\">").append(n).append('|').append(s.stream).append(';').append(s.id)
                    .append(";0;0</td>");
            b.append("<td class=\"song\"><a href=\"javascript:void(0)\">").append(esc(s.title)).append("</a></td>");
            b.append("<td class=\"singer\"><a href=\"javascript:void(0)\">").append(esc(s.artist)).append("</a></td>");
            b.append("<td class=\"ablum\"><a href=\"javascript:void(0)\">").append(esc(s.album)).append("</a></td>");
            for (String c : new String[] { "listen", "add", "down", "lyric", "ring", "fav" }) {
                b.append("<td class=\"").append(c).append("\"><a href=\"javascript:void(0)\">").append(c).append("</a></td>");
            }
            b.append("<td class=\"size\">").append(s.size).append("</td>");
            b.append("</tr>\n");
        }
        b.append("</table>\n</body></html>");
        return page(b.toString());
    }

    // ---------------------------------------------------------------- ws.audioscrobbler.com

    private static String imageUrl(String name, int size) {
        return "http://userserve-ak.last.fm/serve/" + size + "/" + name.toLowerCase(Locale.US).replaceAll("[^a-z0-9]+", "-") + ".png";
    }

    private static Response xml(String body) {
        return text(200, "OK", "text/xml", "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<lfm status=\"ok\">\n" + body + "</lfm>\n", "UTF-8");
    }

    private static Response lastFmError(int code, String message) {
        return text(400, "Bad Request", "text/xml", "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<lfm status=\"failed\">\n<error code=\""
                + code + "\">" + message + "</error>\n</lfm>\n", "UTF-8");
    }

    private static void images(StringBuilder b, String name) {
        b.append("<image size=\"small\">").append(imageUrl(name, 34)).append("</image>\n");
        b.append("<image size=\"medium\">").append(imageUrl(name, 64)).append("</image>\n");
        b.append("<image size=\"large\">").append(imageUrl(name, 126)).append("</image>\n");
        b.append("<image size=\"extralarge\">").append(imageUrl(name, 252)).append("</image>\n");
    }

    private Response lastFm(Request req) {
        // The api_key parameter is never read in this stub, unlike Last.fm, which rejects a
        // request without a valid key.
        String method = req.param("method", "UTF-8");
        String artistName = req.param("artist", "UTF-8");
        if (method == null) {
            return lastFmError(3, "Invalid Method - No method with that name in this package");
        }
        method = method.toLowerCase(Locale.US);
        Catalogue.Artist artist = catalogue.artist(artistName);
        StringBuilder b = new StringBuilder();
        if (!method.startsWith("artist.") && !method.equals("album.getinfo")) {
            return lastFmError(3, "Invalid Method - No method with that name in this package");
        }
        if (artist == null) {
            return lastFmError(6, "The artist you supplied could not be found");
        }
        String name = esc(artist.name);
        if (method.equals("artist.getinfo")) {
            b.append("<artist>\n<name>").append(name).append("</name>\n<url>http://www.last.fm/music/")
                    .append(gbk(artist.name)).append("</url>\n");
            images(b, artist.name);
            b.append("<similar>\n");
            for (Catalogue.Artist a : catalogue.artists) {
                if (a != artist) {
                    b.append("<artist><name>").append(esc(a.name)).append("</name></artist>\n");
                }
            }
            b.append("</similar>\n<bio>\n<summary><![CDATA[").append(artist.summary).append("]]></summary>\n<content><![CDATA[")
                    .append(artist.summary).append("]]></content>\n</bio>\n</artist>\n");
        } else if (method.equals("album.getinfo")) {
            String albumName = req.param("album", "UTF-8");
            Catalogue.Song first = null;
            for (Catalogue.Song s : catalogue.songs) {
                if (s.artist.equals(artist.name) && s.album.equalsIgnoreCase(albumName == null ? "" : albumName.trim())) {
                    if (first == null) {
                        first = s;
                        b.append("<album>\n<name>").append(esc(s.album)).append("</name>\n<artist>").append(name).append("</artist>\n");
                        images(b, s.artist + " " + s.album);
                        b.append("<tracks>\n");
                    }
                    track(b, s, 0);
                }
            }
            if (first == null) {
                return lastFmError(6, "Album not found");
            }
            b.append("</tracks>\n</album>\n");
        } else if (method.equals("artist.getimages")) {
            b.append("<images artist=\"").append(name).append("\" page=\"1\" perPage=\"1\" totalPages=\"1\" total=\"1\">\n<image>\n<title>")
                    .append(name).append("</title>\n<url>http://www.last.fm/music/").append(gbk(artist.name)).append("/+images</url>\n<sizes>\n");
            b.append("<size name=\"original\" width=\"500\" height=\"500\">").append(imageUrl(artist.name, 500)).append("</size>\n");
            b.append("<size name=\"large\" width=\"126\" height=\"126\">").append(imageUrl(artist.name, 126)).append("</size>\n");
            b.append("<size name=\"largesquare\" width=\"126\" height=\"126\">").append(imageUrl(artist.name, 127)).append("</size>\n");
            b.append("<size name=\"medium\" width=\"64\" height=\"64\">").append(imageUrl(artist.name, 64)).append("</size>\n");
            b.append("<size name=\"small\" width=\"34\" height=\"34\">").append(imageUrl(artist.name, 34)).append("</size>\n");
            b.append("<size name=\"extralarge\" width=\"252\" height=\"252\">").append(imageUrl(artist.name, 252)).append("</size>\n");
            b.append("</sizes>\n</image>\n</images>\n");
        } else if (method.equals("artist.getsimilar")) {
            b.append("<similarartists artist=\"").append(name).append("\">\n");
            for (Catalogue.Artist a : catalogue.artists) {
                if (a != artist) {
                    // Every similar artist gets the same match of 0.5, and every other catalogue
                    // artist is listed, whereas Last.fm scores and ranks each similar artist.
                    b.append("<artist>\n<name>").append(esc(a.name)).append("</name>\n<match>0.5</match>\n");
                    images(b, a.name);
                    b.append("</artist>\n");
                }
            }
            b.append("</similarartists>\n");
        } else if (method.equals("artist.gettoptracks")) {
            b.append("<toptracks artist=\"").append(name).append("\">\n");
            int rank = 0;
            for (Catalogue.Song s : catalogue.songs) {
                if (s.artist.equals(artist.name)) {
                    track(b, s, ++rank);
                }
            }
            b.append("</toptracks>\n");
        } else {
            return lastFmError(3, "Invalid Method - No method with that name in this package");
        }
        return xml(b.toString());
    }

    private static void track(StringBuilder b, Catalogue.Song s, int rank) {
        b.append(rank > 0 ? "<track rank=\"" + rank + "\">\n" : "<track>\n");
        b.append("<name>").append(esc(s.title)).append("</name>\n<duration>")
                .append(MediaFiles.durationMs(MediaFiles.SONG_FRAMES) / 1000).append("</duration>\n");
        b.append("<artist>\n<name>").append(esc(s.artist)).append("</name>\n</artist>\n</track>\n");
    }

    // ---------------------------------------------------------------- mp3.baidu.com

    private Response baiduLyric(Request req) {
        String title = req.param("song", "GBK");
        String singer = req.param("singer", "GBK");
        Catalogue.Song s = title == null ? null : catalogue.songByNames(title, singer == null || singer.trim().length() == 0 ? null : singer);
        StringBuilder b = new StringBuilder();
        b.append("<html><head><title>lrc</title></head><body>\n");
        if (s != null) {
            b.append("<div class=\"lyrics\"><div class=\"lyrics-inner \">       ");
            b.append("[ti:").append(esc(s.title)).append("]<br />");
            b.append("[ar:").append(esc(s.artist)).append("]<br />");
            for (String l : s.lyric) {
                b.append(esc(l)).append("<br />");
            }
            b.append("<p class=\"lyric-source\">lrc from the stand-in</p></div></div>\n");
        } else {
            b.append("<div class=\"no-result\">no lyric found</div>\n");
        }
        b.append("</body></html>");
        return page(b.toString());
    }

    // ---------------------------------------------------------------- MP3 streams

    private Response mp3(Request req) {
        Catalogue.Song s = catalogue.songByStream(req.host + req.path);
        if (s == null) {
            return notFound();
        }
        byte[] data = MediaFiles.mp3(s.title, s.artist, s.album, MediaFiles.SONG_FRAMES);
        String etag = "\"mp3-" + s.id + "-" + data.length + "\"";
        String ifMatch = req.headers.get("if-match");
        if (ifMatch != null && !ifMatch.equals(etag) && !ifMatch.equals("*")) {
            Response res = text(412, "Precondition Failed", "text/plain", "precondition failed", "UTF-8");
            res.header("ETag", etag);
            return res;
        }
        Response res = new Response();
        res.header("Content-Type", "audio/mpeg");
        res.header("ETag", etag);
        res.header("Accept-Ranges", "bytes");
        String range = req.headers.get("range");
        // Only a single byte range is understood: a header such as bytes=0-1,5-6 fails to parse
        // and gets the whole file with status 206, not a multipart reply.
        if (range != null && range.startsWith("bytes=")) {
            String[] r = range.substring("bytes=".length()).split("-", -1);
            long first, last;
            try {
                if (r[0].length() == 0) {
                    first = Math.max(0, data.length - Long.parseLong(r[1]));
                    last = data.length - 1;
                } else {
                    first = Long.parseLong(r[0]);
                    last = r.length > 1 && r[1].length() > 0 ? Math.min(Long.parseLong(r[1]), data.length - 1) : data.length - 1;
                }
            } catch (NumberFormatException e) {
                first = 0;
                last = data.length - 1;
            }
            if (first >= data.length || first > last) {
                res.status = 416;
                res.reason = "Requested Range Not Satisfiable";
                res.header("Content-Range", "bytes */" + data.length);
                return res;
            }
            byte[] part = new byte[(int) (last - first + 1)];
            System.arraycopy(data, (int) first, part, 0, part.length);
            res.status = 206;
            res.reason = "Partial Content";
            res.header("Content-Range", "bytes " + first + "-" + last + "/" + data.length);
            res.body = part;
            return res;
        }
        res.body = data;
        return res;
    }
}
