package com.dorrifen.banking.commons.util;

import java.util.Locale;

public final class StringUtil {
    private StringUtil() {
    }

    public static String toLowerCase(String string) {
        // A fixed English locale keeps results independent of the device default; under a Turkish
        // default, "I" would otherwise lower to a dotless i.
        return string.toLowerCase(Locale.ENGLISH);
    }

    public static String toUpperCase(String string) {
        return string.toUpperCase(Locale.ENGLISH);
    }

    public static Character toLowerCase(Character ch) {
        /* Converts through a String first, falling back to the char
         * conversion when the result is empty. */
        String tmp = ch.toString().toLowerCase(Locale.ENGLISH);
        // Only the first char of the mapped String is kept, so a char that maps to several chars
        // is cut to one.
        return tmp.length() > 0 ? tmp.charAt(0) : Character.toLowerCase(ch);
    }

    public static Character toUpperCase(Character ch) {
        String tmp = ch.toString().toUpperCase(Locale.ENGLISH);
        // For example, 'ß' upper-cases to "SS", so this returns 'S'.
        return tmp.length() > 0 ? tmp.charAt(0) : Character.toUpperCase(ch);
    }

    public static boolean equalsIgnoreCase(String str1, String str2) {
        // Two nulls count as equal; a null on only one side never equals anything.
        return str1 == null && str2 == null ? true
                : str1 != null && str2 != null
                ? toLowerCase(str1).equals(toLowerCase(str2)) : false;
    }

    public static boolean containsIgnoreCase(String string, String pattern) {
        // Two nulls match and a null on only one side never does; an empty pattern matches any
        // non-null string.
        return string == null && pattern == null ? true
                : string != null && pattern != null
                ? toLowerCase(string).contains(toLowerCase(pattern)) : false;
    }

    /**
     * With strip set, every whitespace char is dropped, not only leading and trailing ones: " A b
     * " gives "ab".
     */
    public static String toLowerCase(String string, boolean strip) {
        if (string == null) {
            return null;
        }

        final StringBuilder builder = new StringBuilder();
        final int length = string.length();
        for (int i = 0; i < length; i++) {
            char ch = string.charAt(i);

            if (strip && Character.isWhitespace(ch)) {
                // skip whitespace, do not append
            } else {
                builder.append(Character.toLowerCase(string.charAt(i)));
            }
        }
        return builder.toString();
    }

    /**
     * Returns true if the passed in String is null or empty, false otherwise.
     * @param string the string for check
     * @return whether the passed in String is null or empty.
     */
    public static boolean isNullOrEmpty(String string) {
        return string == null || string.isEmpty();
    }

    /**
     * Returns true if the passed in StringBuilder is null or empty, false otherwise.
     * @param stringBuilder the stringBuilder for check
     * @return whether the passed in String is null or empty.
     */
    public static boolean isNullOrEmpty(StringBuilder stringBuilder) {
        // Null and zero-length builders count as empty; whitespace-only content does not.
        return stringBuilder == null || stringBuilder.toString().isEmpty();
    }
}
