/*
 * Plain bean holding a song's title, id, artist, album and size as strings; the adapters read
 * title, artist, album and size for their rows. The fields are package-private, so code in the
 * same package can also set them directly.
 */
package tallavik.banclk.bestcool.bean;

public class SongInfo {

    String title;
    String id;
    String artist;
    String album;
    String size;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }
}
