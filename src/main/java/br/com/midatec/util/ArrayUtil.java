/*
 * Adds up a collection of Double values, treating a null collection as empty and returning zero.
 */
package br.com.midatec.util;

import java.util.Collection;

public class ArrayUtil {

    public static Double sum(Collection<Double> collection) {
        Double total = 0D;
        if (collection == null) return total;
        for (Double value : collection) {
            total += value;
        }
        return total;
    }
}
