package app.text.matcher;

import app.text.regex.matcher.CharUtil.CharMatcher;

/**
 * Matches chars in the second char matcher, but not in the first.
 */
public class DifferenceMatcher extends CharMatcher {

    public final CharMatcher first, second;

    public DifferenceMatcher(CharMatcher first, CharMatcher second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public boolean matches(int ch) {
        // The result is second minus first, the reverse of the argument order.
        return first.matches(ch) == false && second.matches(ch);
    }
}
