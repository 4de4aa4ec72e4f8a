/*
 * Builds one string from a list. Each element is wrapped on both sides by the formatter text, the
 * separator goes only between elements, and the prefix and postfix enclose the whole.
 */
package br.com.midatec.util;

import java.util.Iterator;
import java.util.List;

/*
 * Extensao para listas, de forma similar ao joinToString do Kotlin.
 * */
public class Lists {
    public static <T> String joinToString(List<T> list, String elementSeparator) {
        return joinToString(list, elementSeparator, "");
    }

    public static <T> String joinToString(List<T> list, String elementSeparator, String elementFormater) {
        return joinToString(list, elementSeparator, elementFormater, "", "");
    }

    /**
     * Example: [a, b] with separator ", ", formatter "'", prefix "[" and postfix "]" gives "['a',
     * 'b']". An empty list gives just prefix plus postfix, and null elements are written as
     * "null".
     */
    public static <T> String joinToString(List<T> list, String elementSeparator, String elementFormater, String listPrefix, String listPosfix) {
        StringBuilder listBuilder = new StringBuilder(listPrefix);
        for (Iterator<T> it = list.iterator(); it.hasNext(); ) {
            listBuilder.append(elementFormater).append(it.next()).append(elementFormater);
            if (it.hasNext()) {
                listBuilder.append(elementSeparator);
            }
        }
        return listBuilder.append(listPosfix).toString();
    }
}
