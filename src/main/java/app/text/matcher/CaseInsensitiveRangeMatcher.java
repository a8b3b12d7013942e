/*
 * Character matcher over a low..high code point range that also accepts a character whose upper-
 * or lowercase form falls in that range.
 */
package app.text.matcher;

import app.text.regex.matcher.CharUtil;
import app.text.regex.matcher.CharUtil.CharMatcher;

public class CaseInsensitiveRangeMatcher extends CharMatcher {

    public final int low, high;

    public CaseInsensitiveRangeMatcher(CharUtil util, int low, int high) {
        this.low = low;
        this.high = high;
    }

    @Override
    public boolean matches(int ch) {
        boolean matches = CharUtil.inRange(low, ch, high);

        // Example with range 'a'..'z' and 'Q': the direct test fails, 'Q' stays 'Q', and its
        // lowercase 'q' then matches.
        if (!matches) {
            int upper = Character.toUpperCase(ch);
            matches = CharUtil.inRange(low, upper, high)
                    || CharUtil.inRange(low, Character.toLowerCase(upper), high);
        }

        return matches;
    }
}
