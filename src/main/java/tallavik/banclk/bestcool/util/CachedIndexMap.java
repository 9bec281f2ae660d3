/*
 * Extends the string-to-index map with one private capacity field set to 256.
 */
package tallavik.banclk.bestcool.util;

class CachedIndexMap extends IndexMap {
	


    private int capacity=256;
}
