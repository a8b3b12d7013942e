// Stands in for the regex library's CharUtil (package app.text.regex.matcher, not served): the
// char predicate base class of the matchers and the inclusive range test they use.
package app.text.regex.matcher;

public class CharUtil {

    public abstract static class CharMatcher {
        public abstract boolean matches(int ch);
    }

    public static boolean inRange(int low, int ch, int high) {
        return low <= ch && ch <= high;
    }
}
