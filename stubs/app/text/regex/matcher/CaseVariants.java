// Stands in for the regex library's CaseVariants (package app.text.regex.matcher, not served):
// the other-case forms of a Unicode code point.
package app.text.regex.matcher;

public class CaseVariants {

    public static boolean isCased(int cp) {
        return Character.isUpperCase(cp) || Character.isLowerCase(cp) || Character.isTitleCase(cp);
    }

    public static int variantOne(int cp) {
        return Character.toUpperCase(cp);
    }

    public static int variantTwo(int cp) {
        return Character.toLowerCase(cp);
    }
}
