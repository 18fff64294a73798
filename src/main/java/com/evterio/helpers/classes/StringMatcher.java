package com.evterio.helpers.classes;

/**
 * Matching used by the section index of the indexable lists.
 */
public class StringMatcher {

    /**
     * True when value starts with keyword, ignoring case, so "apple" matches the section "A".
     */
    public static boolean match(String value, String keyword) {
        return value.regionMatches(true, 0, keyword, 0, keyword.length());
    }
}
