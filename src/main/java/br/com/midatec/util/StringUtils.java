/*
 * Static string helpers: blank and empty checks, capitalizing, joining, stripping to digits or
 * alphanumerics, filling '?' placeholders, and converting simple markers to HTML.
 */
package br.com.midatec.util;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {
    public static String capitalize(String string) {
        if (string == null || string.trim().isEmpty()) {
            return "";
        }
        string = string.trim();
        // Only the first character is upper-cased and the rest is lower-cased, so "  hELLO "
        // becomes "Hello".
        return string.substring(0, 1).toUpperCase() + string.substring(1).toLowerCase();
    }

    public static boolean isBlank(final CharSequence string) {
        final int length;

        // length is assigned inside the condition so the loop can reuse it; null and zero length
        // both count as blank.
        if ((string == null) || ((length = string.length()) == 0)) {
            return true;
        }
        for (int i = 0; i < length; i++) {
            // only one non-whitespace character is enough
            if (!Character.isWhitespace(string.charAt(i)))
                return false;
        }
        return true;
    }

    public static boolean isNullOrBlank(final String value) {
        return value == null || value.isBlank();
    }

    public static boolean isNullOrEmpty(final String value) {
        return value == null || value.isEmpty();
    }

    public static boolean isURL(final String s) {
        if (isNullOrEmpty(s)) return false;
        return s.startsWith("https://") || s.startsWith("http://");
    }

    /**
     * Example: join(", ", "a", "b", "c") gives "a, b, c". A single value is returned as is, and
     * null entries are appended as "null".
     */
    public static String join(final String separator, final String... values) {
        if (values == null || values.length == 0) {
            return "";
        } else if (values.length == 1) {
            return values[0];
        } else {
            final StringBuilder builder = new StringBuilder("");
            for (int i = 0; i < values.length; i++) {
                builder.append(values[i]);
                if (i != values.length - 1) {
                    builder.append(separator);
                }
            }
            return builder.toString();
        }
    }

    /**
     * Remove caracteres especiais
     *
     * @param s a string
     */
    public static String justAlphanumeric(final String s) {
        if (isNullOrEmpty(s)) {
            return "";
        }
        // Accented letters are removed as well: "Ação-1" becomes "Ao1".
        return s.replaceAll("[^a-zA-Z0-9]+", "");
    }

    /**
     * Remove os caracteres não numéricos
     *
     * @param s String
     */
    public static String justNumbers(final String s) {
        if (isNullOrEmpty(s)) {
            return "";
        }
        return s.replaceAll("[^0-9]+", "");
    }

    public static String replaceAtPosition(final String string, final int position,
                                           final char character) {
        // A null string or an out-of-range position returns the input unchanged instead of
        // throwing.
        if (string == null || position < 0 || position >= string.length()) return string;
        final char[] chars = string.toCharArray();
        chars[position] = character;
        return new String(chars);
    }

    public static String replaceWith(String text, final String[] values) {
        if (values == null || values.length == 0)
            return text;

        for (String value : values) {
            // Each value fills the next literal '?' in order. quoteReplacement keeps '$' and '\'
            // in values literal. Example: "a=? b=?" with {"1","2"} gives "a=1 b=2".
            text = text.replaceFirst("[?]", Matcher.quoteReplacement(value));
        }
        return text;
    }

    public static CharSequence toHtml(String text) {
        if (StringUtils.isNullOrEmpty(text))
            return "";

        final HashMap<Character, String> maskChartMap = new HashMap<>();
        maskChartMap.put('*', "<b>%s</b>"); // Negrito
        maskChartMap.put('_', "<i>%s</i>"); // Itálico
        maskChartMap.put('#', "<u>%s</u>"); // Sublinhado
        maskChartMap.put('~', "<strike>%s</strike>"); // Tachado

        try {
            // HashMap iteration order is unspecified, so when markers overlap the nesting order of
            // the tags is not fixed.
            for (char key : maskChartMap.keySet()) {
                // Matches a marker, a non-space character, one or more characters taken lazily, a
                // non-space character, then the same marker. So "*abc*" becomes "<b>abc</b>", but
                // "*ab*" has too few inner characters to match.
                final String pattern = String.format("([\\%c])([^ \\n])(.+?)([^ \\n])\\1", key);
                final Matcher matcher = Pattern.compile(pattern).matcher(text);

                if (matcher == null) continue;

                while (matcher.find()) { // Pode ser vários textos deste tipo de formatação
                    final String group = matcher.group();

                    if (StringUtils.isNullOrEmpty(group)) continue;

                    // Pega o primeiro caractere para verificar
                    char validator = group.charAt(0);

                    String htmlTag = (maskChartMap.containsKey(validator)) ?
                            maskChartMap.get(validator) : null;

                    if (StringUtils.isNullOrEmpty(htmlTag)) continue;

                    // Drops the two markers and wraps the inner text in the tag template.
                    String htmlTaggedGroup = String.format(htmlTag, group.substring(1, group.length() - 1));

                    // replace swaps every occurrence of the exact matched text, not only this one.
                    text = text.replace(group, htmlTaggedGroup);
                }
            }

            // Newlines become <br> only after all markers have been converted.
            return text.replaceAll("\\n", "<br>");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return text;
    }
}
