/*
 * Combines two CharMatcher operands by logical OR, and asks second only when first rejects the
 * code point.
 */
package app.text.matcher;

import app.text.regex.matcher.CharUtil.CharMatcher;

/**
 * Matches any of two char matchers.
 */
public class UnionMatcher extends CharMatcher {

    public final CharMatcher first, second;

    public UnionMatcher(CharMatcher first, CharMatcher second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public boolean matches(int ch) {
        return first.matches(ch) || second.matches(ch);
    }
}
