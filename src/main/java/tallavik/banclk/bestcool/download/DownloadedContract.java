/*
 * Holds the content URI of the downloaded-files provider, built from the package name plus ".mdd"
 * authority and the "mdd" path.
 */
package tallavik.banclk.bestcool.download;

import android.net.Uri;
import android.provider.BaseColumns;

import tallavik.banclk.bestcool.bean.AppConfig;

public class DownloadedContract implements BaseColumns {
	private DownloadedContract() {}
	public static final Uri CONTENT_URI = Uri.parse("content://" + AppConfig.getPackageName() + ".mdd/mdd");
}
