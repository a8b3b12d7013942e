/*
 * Character matcher that accepts a code point exactly when CharUtil.inRange places it between low
 * and high, with no case folding.
 */
package app.text.matcher;

import app.text.regex.matcher.CharUtil;
import app.text.regex.matcher.CharUtil.CharMatcher;

public class CharRangeMatcher extends CharMatcher {

    public final int low, high;

    public CharRangeMatcher(int low, int high) {
        this.low = low;
        this.high = high;
    }

    @Override
    public boolean matches(int ch) {
        return CharUtil.inRange(low, ch, high);
    }
}
