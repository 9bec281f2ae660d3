package tallavik.banclk.bestcool.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Stores a bidirectional correspondence between a name (String)
 * and an int index.
 *
 */
class IndexMap implements StringIndex {

	/**
	 * Maps String keys to Integer indexes. table holds the reverse direction.
	 */
	private Map	map	= new HashMap();
	private ObjectHashTable	table = new ObjectHashTable();

	/**
	 * @see StringIndex#getIndex(java.lang.String)
	 */
	@Override
	public int getIndex(String key){
		Object i=map.get(key);
		// -1 means absent, so a stored index of -1 is indistinguishable from absence.
		return (i == null) ? -1 : ((Integer)i).intValue();
	}

	/**
	 * @see StringIndex#putIndex(java.lang.String, int)
	 */
	@Override
	public void putIndex(String key, int index){
		// Reusing a key leaves its previous index still mapped to it in table.
		map.put(key, new Integer(index));
		table.put(index, key);
	}


}
