package tallavik.banclk.bestcool.util;

/**
 * An interface for handling saving/retrieving of strings.
 *
 */
interface StringIndex {

	
	/**
	 * IndexMap returns -1 when the string has no index.
	 */
	int getIndex(String string);

	
	/**
	 * Putting the same name again replaces its index.
	 */
	void putIndex(String name, int index);
}
