package CalvoRio;

/**
 * Finds, in a string, the characters of an escape set. ESCAPE_SET matches single characters that
 * need escaping and gives the letter that follows the backslash; UNESCAPE_SET matches a backslash
 * and such a letter (pair mode) and gives the character it stands for.
 */
class EscapeMatcher {
    /** Pairs of a plain character and the letter written after its backslash. */
    private static final char[][] PAIRS = {
        {'\\', '\\'}, {'\n', 'n'}, {'\r', 'r'}, {'\t', 't'}, {'"', '"'}, {'\'', '\''}
    };

    public static final int ESCAPE_SET = 0;
    public static final int UNESCAPE_SET = 1;

    private final String value;
    private final int set;
    private char replacement;

    public EscapeMatcher(String value, int set) {
        this.value = value;
        this.set = set;
    }

    /**
     * The position of the next match at or after from, or -1. In pair mode a match is a backslash
     * followed by a letter of the set; a backslash before anything else is left as it is.
     */
    public int nextMatch(int from, boolean pairMode) {
        for (int i = from; i < value.length(); i++) {
            char ch = value.charAt(i);
            if (pairMode) {
                if (ch != '\\' || i + 1 >= value.length()) {
                    continue;
                }
                ch = value.charAt(i + 1);
            }
            for (char[] pair : PAIRS) {
                if (pair[set] == ch) {
                    replacement = pair[1 - set];
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * What the last match is replaced with.
     */
    public char replacement() {
        return replacement;
    }
}
