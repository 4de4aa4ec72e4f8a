/*
 * Null-safe equality and array-based hashing; equals(null, null) is true, and hash combines all
 * arguments in order.
 */
package br.com.midatec.util;

import java.util.Arrays;

public class Objects {
    public static boolean equals(Object obj1, Object obj2){
        return obj1 == null ? obj2 == null : obj1.equals(obj2);
    }

    public static int hash(Object... obj){
        return Arrays.hashCode(obj);
    }
}
