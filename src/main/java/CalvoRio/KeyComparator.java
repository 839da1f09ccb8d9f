package CalvoRio;

import java.util.Comparator;

/**
 * Orders map keys by name, ignoring case. A null key sorts before any other.
 */
public class KeyComparator implements Comparator<String> {
    @Override
    public int compare(String left, String right) {
        if (left == null) {
            return right == null ? 0 : -1;
        }
        return right == null ? 1 : String.CASE_INSENSITIVE_ORDER.compare(left, right);
    }
}
