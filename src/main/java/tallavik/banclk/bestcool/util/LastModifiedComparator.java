/*
 * Orders Files by modification time, oldest first, so FileCache.trimCache can delete from the
 * front of a sorted array.
 */
package tallavik.banclk.bestcool.util;

import java.io.File;
import java.util.Comparator;

class LastModifiedComparator implements Comparator 
{
	public int compareByLastModified(File first, File second) {  
		return first.lastModified() > second.lastModified() ? 1   
		       : (first.lastModified() == second.lastModified() ? 0 : -1);  
	}

	@Override
	public int compare(Object first, Object second) {
		return compareByLastModified((File)first, (File)second);
	}  

}
