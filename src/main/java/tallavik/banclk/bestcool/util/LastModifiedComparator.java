package tallavik.banclk.bestcool.util;

import java.io.File;
import java.util.Comparator;

class LastModifiedComparator implements Comparator 
{
	/**
	 * Ascending order, so older files sort first. Comparing avoids overflow from casting a long
	 * difference to int.
	 */
	public int compareByLastModified(File f1, File f2) {  
		return f1.lastModified() > f2.lastModified() ? 1   
		       : (f1.lastModified() == f2.lastModified() ? 0 : -1);  
	}

	@Override
	public int compare(Object arg0, Object arg1) {
		// This is a raw Comparator, so non-File arguments throw ClassCastException.
		return compareByLastModified((File)arg0, (File)arg1);
	}  

}
