package tallavik.banclk.bestcool.bean;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * Pairs the artist's picture with the summary text shown beside it on the Search screen.
 */
public class ArtistDetails implements Serializable {
    private Bitmap albumArt;
    private String summary;


    public Bitmap getAlbumArt() {
        return albumArt;
    }

    public void setAlbumArt(Bitmap albumArt) {
        this.albumArt = albumArt;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getSummary() {
        return summary;
    }
}
