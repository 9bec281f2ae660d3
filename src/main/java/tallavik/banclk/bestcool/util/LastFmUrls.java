/*
 * Builds Last.fm web-service query URLs for artist images, album info and similar artists. Each
 * name is encoded with the one-argument URLEncoder.encode, which uses the platform default
 * charset.
 */
package tallavik.banclk.bestcool.util;

import java.net.URLEncoder;

/**
 * This utility class stores Last.FM xml query pattern.
 *
 */
public class LastFmUrls {

	public static final String artistImagesUrl(String artist) {
		return "http://ws.audioscrobbler.com/2.0/?method=artist.getimages&artist=" + URLEncoder.encode(artist)
				+ "&api_key=YOUR_LASTFM_API_KEY&limit=1";
	}

	public static final String albumInfoUrl(String artist, String album) {
		return "http://ws.audioscrobbler.com/2.0/?method=album.getinfo&api_key=YOUR_LASTFM_API_KEY&artist=" + URLEncoder.encode(artist)
				+ "&album=" + URLEncoder.encode(album);
	}

	public static final String similarArtistsUrl(String artist) {
		return "http://ws.audioscrobbler.com/2.0/?method=artist.getsimilar&artist=" + URLEncoder.encode(artist)
				+ "&api_key=YOUR_LASTFM_API_KEY";
	}
}
