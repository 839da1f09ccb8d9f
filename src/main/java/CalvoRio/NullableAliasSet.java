package CalvoRio;

import java.util.HashSet;

/**
 * The outer joins whose NULL-extended rows the WHERE clause rejects, each named by the alias path
 * of its table (the aliases of the enclosing nested joins, then the table's own). Keys are the
 * lower-cased path joined with dots, so lookups ignore case.
 */
public class NullableAliasSet {
    private final HashSet<String> aliasKeys = new HashSet<>();

    public static String buildKey(String[] aliases) {
        StringBuilder key = new StringBuilder();
        for (String alias : aliases) {
            if (key.length() > 0) {
                key.append('.');
            }
            key.append(alias.toLowerCase());
        }
        return key.toString();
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
