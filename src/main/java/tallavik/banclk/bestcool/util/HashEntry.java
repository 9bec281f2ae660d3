/*
 * Singly linked bucket node for ObjectHashTable, holding an int key, its hash, a value and the
 * next node.
 */
package tallavik.banclk.bestcool.util;

class HashEntry {
    int hash;
    int key;
    Object value;
    HashEntry next;
    
    protected HashEntry(int hash, int key, Object value, HashEntry next) {
        this.hash = hash;
        this.key = key;
        this.value = value;
        this.next = next;
    }
}
