package android.support.v4.util;

/**
 * Stand-in for the support library's SparseArrayCompat that material-calendarview 1.4.3 uses:
 * androidx's SparseArrayCompat under the old name.
 */
public class SparseArrayCompat<E> extends androidx.collection.SparseArrayCompat<E> {
}
