/*
 * Combines two CharMatcher operands by logical AND on each code point, asking first before second.
 */
package app.text.matcher;

import app.text.regex.matcher.CharUtil.CharMatcher;

/**
 * Matches both of two char matchers.
 */
public class IntersectionMatcher extends CharMatcher {

    public final CharMatcher first, second;

    public IntersectionMatcher(CharMatcher first, CharMatcher second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public boolean matches(int ch) {
        // This short-circuits: second is not asked when first rejects.
        return first.matches(ch) && second.matches(ch);
    }
}
