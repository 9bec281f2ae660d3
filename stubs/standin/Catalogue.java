/*
 * Stand-in data: the small music catalogue (stubs/standin/catalogue.txt) that the web stand-in
 * builds all its pages from. Loaded once from the class path (or from stubs/ in the working
 * directory).
 */
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Catalogue {

    static final class Song {
        int id;
        String title, artist, album, size, stream;
        String[] lyric;
    }

    static final class Artist {
        String name, summary;
    }

    final List<Song> songs = new ArrayList<Song>();
    final List<Artist> artists = new ArrayList<Artist>();
    final Map<String, List<Song>> charts = new LinkedHashMap<String, List<Song>>();

    private static Catalogue instance;

    static synchronized Catalogue get() {
        if (instance == null) {
            instance = load();
        }
        return instance;
    }

    private static Catalogue load() {
        Catalogue c = new Catalogue();
        try {
            InputStream in = Catalogue.class.getClassLoader().getResourceAsStream("standin/catalogue.txt");
            if (in == null) {
                in = new FileInputStream(new File("stubs/standin/catalogue.txt"));
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.length() == 0 || line.startsWith("#")) {
                    continue;
                }
                String[] f = line.split("\\|", -1);
                if (f[0].equals("song")) {
                    Song s = new Song();
                    s.id = Integer.parseInt(f[1]);
                    s.title = f[2];
                    s.artist = f[3];
                    s.album = f[4];
                    s.size = f[5];
                    s.stream = f[6];
                    s.lyric = f[7].split("/");
                    c.songs.add(s);
                } else if (f[0].equals("artist")) {
                    Artist a = new Artist();
                    a.name = f[1];
                    a.summary = f[2];
                    c.artists.add(a);
                } else if (f[0].equals("chart")) {
                    List<Song> list = new ArrayList<Song>();
                    for (String id : f[2].split(",")) {
                        list.add(c.song(Integer.parseInt(id.trim())));
                    }
                    c.charts.put(f[1], list);
                }
            }
            reader.close();
        } catch (Exception e) {
            throw new IllegalStateException("stand-in catalogue unreadable", e);
        }
        return c;
    }

    Song song(int id) {
        for (Song s : songs) {
            if (s.id == id) {
                return s;
            }
        }
        return null;
    }

    /** Songs whose title, artist or album hold every word of the query (case ignored). */
    List<Song> search(String query) {
        List<Song> found = new ArrayList<Song>();
        String[] words = query.toLowerCase(Locale.US).trim().split("\\s+");
        if (query.trim().length() == 0) {
            return found;
        }
        for (Song s : songs) {
            String text = (s.title + " " + s.artist + " " + s.album).toLowerCase(Locale.US);
            boolean all = true;
            for (String w : words) {
                all &= text.contains(w);
            }
            if (all) {
                found.add(s);
            }
        }
        return found;
    }

    Artist artist(String name) {
        for (Artist a : artists) {
            if (name != null && a.name.equalsIgnoreCase(name.trim())) {
                return a;
            }
        }
        return null;
    }

    /** The song a stream URL (host and path; the query is ignored) belongs to, or null. */
    Song songByStream(String hostAndPath) {
        for (Song s : songs) {
            String stream = s.stream.substring("http://".length());
            if (stream.equalsIgnoreCase(hostAndPath)) {
                return s;
            }
        }
        return null;
    }

    Song songByNames(String title, String artist) {
        for (Song s : songs) {
            if (s.title.equalsIgnoreCase(title.trim()) && (artist == null || s.artist.equalsIgnoreCase(artist.trim()))) {
                return s;
            }
        }
        return null;
    }
}
