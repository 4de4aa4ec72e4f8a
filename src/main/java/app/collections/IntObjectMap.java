/*
 * Maps int keys to objects using two parallel arrays kept sorted by key, so lookups binary-search
 * only the first size slots. Entries whose value is the TOMBSTONE marker count as absent. While
 * the garbage flag is set, gc compacts them out before any index-based read (keyAt, valueAt,
 * indexOfValue, size) and before growing. An insertion is written at the end when its key exceeds
 * the last key; otherwise the tail is shifted right to keep the keys in order. New capacity comes
 * from ArrayHelper.idealSize.
 */
package app.collections;

public class IntObjectMap implements Cloneable {

    /**
     * Marker stored in values for a removed entry and compared by identity; getOrDefault treats it
     * as missing, and put may reuse its slot.
     */
    private static final Object TOMBSTONE = new Object();
    private boolean garbage = false;
    private int[] keys;
    private Object[] values;
    private int size;

    public IntObjectMap() {
        this(10);
    }

    /**
     * Moves live entries toward the front in one pass, keeping their relative order so the keys
     * stay sorted. Example: keys [2,5,9] with 5 tombstoned become [2,9] with size 2. Vacated value
     * slots are nulled so the objects they held can be collected.
     */
    private void gc() {
        int n = size;
        int o = 0;
        int[] keys = this.keys;
        Object[] values = this.values;

        for(int i = 0; i < n; ++i) {
            Object val = values[i];
            if(val != TOMBSTONE) {
                if(i != o) {
                    keys[o] = keys[i];
                    values[o] = val;
                    values[i] = null;
                }

                ++o;
            }
        }

        garbage = false;
        size = o;
    }

    public void append(int key, Object value) {
        // A key not greater than the last key cannot go at the end, so put handles ordering and
        // duplicates. Example: with keys [3,7], append(9) writes slot 2, while append(5) goes
        // through put.
        if(size != 0 && key <= keys[size - 1]) {
            put(key, value);
        } else {
            if(garbage && size >= keys.length) {
                gc();
            }

            int pos = size;
            if(pos >= keys.length) {
                int n = ArrayHelper.idealSize(pos + 1);
                int[] nkeys = new int[n];
                Object[] nvalues = new Object[n];
                System.arraycopy(keys, 0, nkeys, 0, keys.length);
                System.arraycopy(values, 0, nvalues, 0, values.length);
                keys = nkeys;
                values = nvalues;
            }

            keys[pos] = key;
            values[pos] = value;
            ++size;
        }
    }

    public void clear() {
        int n = size;
        Object[] values = this.values;

        for(int i = 0; i < n; ++i) {
            values[i] = null;
        }

        size = 0;
        garbage = false;
    }

    @Override
    public IntObjectMap clone() {
        IntObjectMap clone = null;

        try {
            clone = (IntObjectMap)super.clone();
            // Only the arrays are copied; the map and its clone share the stored value objects.
            clone.keys = keys.clone();
            clone.values = values.clone();
            return clone;
        } catch(CloneNotSupportedException cnse) {
            throw new AssertionError(cnse);
        }
    }

    public Object get(int key) {
        return getOrDefault(key, null);
    }

    public Object getOrDefault(int key, Object valueIfKeyNotFound) {
        int pos = ArrayHelper.binarySearch(keys, size, key);
        // A key whose slot holds the tombstone is reported as not found.
        if(pos < 0 || values[pos] == TOMBSTONE) {
            return valueIfKeyNotFound;
        }
        return values[pos];
    }

    /**
     * Compares by identity (==), not equals, and returns the index after compaction, or -1.
     */
    public int indexOfValue(Object value) {
        if(garbage) {
            gc();
        }

        for(int i = 0, n = size; i < n; ++i) {
            if(values[i] == value) {
                return i;
            }
        }

        return -1;
    }

    /**
     * The index must be in 0..size()-1; it is checked only against the array length, not against
     * size.
     */
    public int keyAt(int index) {
        if(garbage) {
            gc();
        }

        return keys[index];
    }

    public void put(int key, Object value) {
        int pos = ArrayHelper.binarySearch(keys, size, key);
        if(pos >= 0) {
            // Key exists
            values[pos] = value;
            return;
        }
        // A negative search result is the complement of the insertion point, e.g. -2 means the key
        // belongs at index 1.
        pos = ~pos;

        // Reusing a tombstone at the insertion point needs no shift. The dead key there is larger
        // than the new key and the previous key is smaller, so the order holds. Example: keys
        // [2,5,9] with 5 dead, put(4) gives [2,4,9].
        if(pos < size && values[pos] == TOMBSTONE) {
            keys[pos] = key;
            values[pos] = value;
            return;
        }

        // Compaction moves entries, so the insertion point is searched for again afterwards.
        if(garbage && size >= keys.length) {
            gc();
            pos = ~ArrayHelper.binarySearch(keys, size, key);
        }

        if(size >= keys.length) {
            int n = ArrayHelper.idealSize(size + 1);
            int[] newkeys = new int[n];
            Object[] newvalues = new Object[n];
            System.arraycopy(keys, 0, newkeys, 0, keys.length);
            System.arraycopy(values, 0, newvalues, 0, values.length);
            keys = newkeys;
            values = newvalues;
        }

        // Shifts the entries from pos onward one slot right to open pos; this is skipped when
        // inserting at the end.
        if((size - pos) != 0) {
            System.arraycopy(keys, pos, keys, pos + 1, size - pos);
            System.arraycopy(values, pos, values, pos + 1, size - pos);
        }

        keys[pos] = key;
        values[pos] = value;
        size++;
    }

    public int size() {
        if(garbage) {
            gc();
        }

        return size;
    }

    public Object valueAt(int index) {
        if(garbage) {
            gc();
        }

        return values[index];
    }

    @Override
    public String toString() {
        // Calling size() first compacts, so the loop below reads only live entries through the
        // size field.
        if(size() <= 0) {
            return "{}";
        }

        StringBuilder buffer = new StringBuilder(size * 28);
        buffer.append('{');
        for(int i = 0; i < size; ++i) {
            if(i > 0) {
                buffer.append(", ");
            }
            int key = keyAt(i);
            buffer.append(key);
            buffer.append('=');
            Object value = valueAt(i);
            // A map stored inside itself prints as a placeholder instead of recursing without end.
            if(value != this) {
                buffer.append(value);
            } else {
                buffer.append("(this Map)");
            }
        }
        buffer.append('}');
        return buffer.toString();
    }

    public IntObjectMap(int initialCapacity) {
        // A zero capacity uses the shared empty arrays, and the first append or put grows them
        // because size then equals the length.
        if(initialCapacity == 0) {
            keys = ArrayHelper.EMPTY_INTS;
            values = ArrayHelper.EMPTY_OBJECTS;
        } else {
            initialCapacity = ArrayHelper.idealSize(initialCapacity);
            keys = new int[initialCapacity];
            values = new Object[initialCapacity];
        }
    }
}
