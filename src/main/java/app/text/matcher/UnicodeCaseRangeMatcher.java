/*
 * Character matcher over a low..high range that also accepts a cased character when either of its
 * two CaseVariants forms lies in the range.
 */
package app.text.matcher;

import app.text.regex.matcher.CaseVariants;
import app.text.regex.matcher.CharUtil;
import app.text.regex.matcher.CharUtil.CharMatcher;

public class UnicodeCaseRangeMatcher extends CharMatcher {

    public final int low, high;

    public UnicodeCaseRangeMatcher(CharUtil util, int low, int high) {
        this.low = low;
        this.high = high;
    }

    @Override
    public boolean matches(int ch) {
        boolean matches = CharUtil.inRange(low, ch, high);

        // Uncased characters get only the direct test, so their variants are never looked up.
        if (!matches && CaseVariants.isCased(ch)) {
            matches = CharUtil.inRange(low, CaseVariants.variantOne(ch), high)
                    || CharUtil.inRange(low, CaseVariants.variantTwo(ch), high);
        }

        return matches;
    }
}
