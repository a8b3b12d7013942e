/*
 * Unit tests of the character matchers. The first test covers plain ranges, case-folding ranges
 * and Unicode case ranges; the second combines ranges with Not, Union, Intersection and
 * Difference. Each matcher is checked with code points inside and outside its set.
 */
package app.text.matcher;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.text.regex.matcher.CharUtil.CharMatcher;

import org.junit.Test;

public class MatcherTest {
    @Test
    public void rangeMatchersAnswerForEachCodePoint() {
        // Bounds are inclusive: 'a' and 'z' match, while their neighbours 'A' and '{' do not.
        CharMatcher lower = new CharRangeMatcher('a', 'z');
        assertTrue(lower.matches('a') && lower.matches('z'));
        assertFalse(lower.matches('A') || lower.matches('{'));

        CharMatcher anyCase = new CaseInsensitiveRangeMatcher(null, 'a', 'z');
        assertTrue(anyCase.matches('Q') && anyCase.matches(0x212A)); // KELVIN SIGN lowers to k
        assertFalse(anyCase.matches('1'));

        // A range given in lower case also takes the upper-case letters of the same script, but
        // not unrelated Latin letters.
        CharMatcher greek = new UnicodeCaseRangeMatcher(null, 0x3B1, 0x3C9); // alpha..omega
        assertTrue(greek.matches(0x3B2) && greek.matches(0x391)); // beta, capital ALPHA
        assertFalse(greek.matches('A'));
        // A one-point range on the lower-case digraph still matches its title-case and upper-case
        // forms.
        CharMatcher dz = new UnicodeCaseRangeMatcher(null, 0x1C6, 0x1C6); // dz digraph, lower case
        assertTrue(dz.matches(0x1C5) && dz.matches(0x1C4)); // its title and upper case
        assertFalse(new UnicodeCaseRangeMatcher(null, '0', '9').matches(0x0660)); // ARABIC-INDIC ZERO has no case
    }

    @Test
    public void combinedMatchers() {
        CharMatcher az = new CharRangeMatcher('a', 'z');
        CharMatcher aToM = new CharRangeMatcher('a', 'm');
        assertTrue(new NotMatcher(az).matches('A'));
        assertFalse(new NotMatcher(az).matches('b'));
        assertTrue(new UnionMatcher(az, new CharRangeMatcher('0', '9')).matches('5'));
        assertFalse(new UnionMatcher(az, new CharRangeMatcher('0', '9')).matches('-'));
        // 'c' lies in both ranges; 'x' lies only in a–z, so the intersection rejects it.
        assertTrue(new IntersectionMatcher(az, aToM).matches('c'));
        assertFalse(new IntersectionMatcher(az, aToM).matches('x'));
        // second minus first
        assertTrue(new DifferenceMatcher(aToM, az).matches('x'));
        assertFalse(new DifferenceMatcher(aToM, az).matches('c'));
        // With the operands swapped, the set is a–m minus a–z, which is empty, so 'x' fails as
        // well.
        assertFalse(new DifferenceMatcher(az, aToM).matches('x'));
    }
}
