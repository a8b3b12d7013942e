/*
 * Wraps one CharMatcher and inverts its answer for every code point, so it nests inside other set
 * operations.
 */
package app.text.matcher;

import app.text.regex.matcher.CharUtil.CharMatcher;

/**
 * Matches anything but a char matcher.
 */
public class NotMatcher extends CharMatcher {

    public final CharMatcher operand;

    public NotMatcher(CharMatcher arg) {
        operand = arg;
    }

    @Override
    public boolean matches(int ch) {
        return !operand.matches(ch);
    }
}
