package tallavik.banclk.bestcool.util;

/**
 * An object HashTable. Like Hashtable, but int to object.
 */
class ObjectHashTable {
    
    /**
     * Each bucket is a singly linked chain, and new entries go at its head.
     */
    private transient HashEntry[] buckets;
    private transient int size;
    private int threshold;
    private float loadFactor;
    
    public ObjectHashTable() {
        this(20, 0.75f);
    }

    public ObjectHashTable(int initialCapacity, float loadFactor) 
    {
	if (initialCapacity < 0)
	    throw new IllegalArgumentException("Illegal Capacity: "+
	      initialCapacity);
	if (loadFactor <= 0) 
	    throw new IllegalArgumentException("Illegal Load: "+loadFactor);

	// Capacity 0 becomes 1 so the modulo never divides by zero.
	if (initialCapacity==0)
	    initialCapacity = 1;
	this.loadFactor = loadFactor;
	buckets = new HashEntry[initialCapacity];
	threshold = (int)(initialCapacity * loadFactor);
    }


    /**
     * Try to add something to the hashtable
     */
    public Object put(int key, Object value){

	HashEntry tab[] = buckets;
	int hash = key; 
	// Masking the sign bit keeps the index non-negative. For example, key -5 → 2147483643 % 20 =
	// 3.
	int index = (hash & 0x7FFFFFFF) % tab.length;

	// Look for the index of the field
	for (HashEntry e = tab[index]; e != null; e = e.next) {
	    // hash equals key, so each int key has one entry. Putting it again replaces the value and
	    // returns the old one.
	    if (e.hash == hash) {
		Object old = e.value;
		e.value = value;
		return old;
	    }
	}

	// The field is not there.
	// Do we need more space in the table ?
	if (size >= this.threshold) {
	    // Rehash the table if the threshold is exceeded
	    rehash();
	    tab = buckets;
	    index = (hash & 0x7FFFFFFF) % tab.length;
	}

	// Creates the new entry.
	tab[index] = new HashEntry(hash, key, value, tab[index]);
	size++;
	return null;
    }

    
    /**
     * Grows the table to twice its capacity plus one and redistributes the entries.
     */
    protected void rehash() {
        int oldCapacity = buckets.length;
        HashEntry oldMap[] = buckets;
        
        // Capacity grows as 2n+1, e.g. 20 → 41 → 83.
        int newCapacity = oldCapacity * 2 + 1;
        HashEntry newMap[] = new HashEntry[newCapacity];
        
        threshold = (int)(newCapacity * loadFactor);
        buckets = newMap;
        
        for (int i = oldCapacity ; i-- > 0 ;) {
            for (HashEntry old = oldMap[i] ; old != null ; ) {
                HashEntry e = old;
                old = old.next;
                
                // Entries are relinked at chain heads, so order within a bucket is not kept.
                int index = (e.hash & 0x7FFFFFFF) % newCapacity;
                e.next = newMap[index];
                newMap[index] = e;
            }
        }
    }
}
