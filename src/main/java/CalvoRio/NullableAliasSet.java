package CalvoRio;

import java.util.HashSet;

/**
 * The outer joins whose null-extended rows the WHERE clause rejects, so they may run as inner
 * joins. Each join is named by the alias path of its joining table, the aliases of the enclosing
 * nested joins first, and kept as a key that ignores case.
 */
public class NullableAliasSet {

    private final HashSet<String> aliasKeys = new HashSet<String>();

    /**
     * For example, the path ["N", "b"] gives "n.b"; an empty path gives the empty string.
     */
    public static String buildKey(String[] aliases) {
        return String.join(".", aliases).toLowerCase();
    }

    public void addAliases(String[] aliases) {
        this.aliasKeys.add(buildKey(aliases));
    }

    public boolean isEmpty() {
        return this.aliasKeys.isEmpty();
    }

    public HashSet<String> getAliasKeys() {
        return this.aliasKeys;
    }
}
