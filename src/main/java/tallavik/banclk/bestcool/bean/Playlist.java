package tallavik.banclk.bestcool.bean;

/**
 * One song found by a web search or chart.
 */
public class Playlist {

    public String title;
    public String singer;
    public String album;
    public String url;
    public String lyricUrl;
    public String detailUrl;
    public String size;
}
