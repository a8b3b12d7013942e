/*
 * Builds a multi-line message from a description, the pattern and an index: the description, then
 * the pattern, then a caret line under the index.
 */
package app.text.matcher;

/**
 * Describes a syntax error in a pattern, pointing at the index where it was found.
 */
public class RegexSyntaxException extends IllegalArgumentException {

    /**
     * This is the platform's line separator, used between the message lines.
     */
    public static final String lineSeparator = System.getProperty("line.separator");

    public final String description, pattern;
    public final int index;

    public RegexSyntaxException(String description, String pattern, int index) {
        this.description = description;
        this.pattern = pattern;
        this.index = index;
    }

    @Override
    public String getMessage() {
        StringBuffer buffer = new StringBuffer();

        buffer.append(description);

        // A negative index leaves out both the position text and the caret line.
        if (index >= 0) {
            buffer.append(" near index ");
            buffer.append(index);
        }

        buffer.append(lineSeparator);
        buffer.append(pattern);

        if (index >= 0) {
            buffer.append(lineSeparator);

            // Example: pattern "a(b" with index 1 gives one space and then '^', under '('.
            for (int i = 0; i < index; i++)
                buffer.append(' ');

            buffer.append('^');
        }

        return buffer.toString();
    }
}
