package tallavik.banclk.bestcool.bean;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * Pairs an album art bitmap with the file path it belongs to.
 */
public class AlbumArtInfo implements Serializable {
    private Bitmap albumArt;
    private String path;


    public Bitmap getAlbumArt() {
        return albumArt;
    }

    public void setAlbumArt(Bitmap albumArt) {
        this.albumArt = albumArt;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
