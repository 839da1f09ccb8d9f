package CalvoRio;

/**
 * Name tests the SQL column and table code uses; the same helpers as NameUtils, over StringUtil2.
 */
public class SqlColumnUtils {
    private SqlColumnUtils() {
    }

    /**
     * Two nulls are equal; a null never equals a string.
     */
    public static boolean equalsIgnoreCaseNullSafe(String a, String b) {
        return StringUtil2.equalsIgnoreCase(a, b);
    }

    public static boolean isNullOrEmpty(String s) {
        return StringUtil2.isNullOrEmpty(s);
    }

    /**
     * Whether two column names or aliases name the same column: equal ignoring case, two nulls
     * included.
     */
    public static boolean sameName(String a, String b) {
        return StringUtil2.sameName(a, b);
    }

    public static boolean equalsIgnoreCase(String a, String b) {
        return StringUtil2.equalsIgnoreCase(a, b);
    }

    public static boolean isEmpty(String s) {
        return StringUtil2.isNullOrEmpty(s);
    }
}
