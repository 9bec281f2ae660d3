package tallavik.banclk.bestcool.util;

import java.io.File;

/**
 * Utility class for misc storage tasks.
 */
public class DirectoryUtils {

	/**
	 * A failed mkdirs is not reported, so callers must check the directory themselves.
	 */
	public static void ensureDirectory(File d) {
		if (!d.exists()) {
			d.mkdirs();
		}
	}
}
