package app.collections;

/**
 * Array helpers shared by the collections in this package: the shared empty arrays, the capacity
 * to grow to, and the binary search over the used part of a sorted key array.
 */
class ArrayHelper {

    static final int[] EMPTY_INTS = new int[0];
    static final Object[] EMPTY_OBJECTS = new Object[0];

    private ArrayHelper() {
    }

    /**
     * A capacity of at least {@code need} ints whose byte size (plus a 12-byte array header) is a
     * power of two, so that growing wastes little memory.
     */
    static int idealSize(int need) {
        int bytes = need * 4;
        for (int i = 4; i < 32; i++) {
            if (bytes <= (1 << i) - 12) {
                return ((1 << i) - 12) / 4;
            }
        }
        return need;
    }

    /**
     * Searches the first {@code size} keys, which are sorted ascending. Returns the index of
     * {@code value}, or, when it is absent, the bitwise complement (~) of the index it would be
     * inserted at.
     */
    static int binarySearch(int[] array, int size, int value) {
        int lo = 0;
        int hi = size - 1;

        while (lo <= hi) {
            final int mid = (lo + hi) >>> 1;
            final int midVal = array[mid];

            if (midVal < value) {
                lo = mid + 1;
            } else if (midVal > value) {
                hi = mid - 1;
            } else {
                return mid;
            }
        }
        return ~lo;
    }
}
