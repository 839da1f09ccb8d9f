/*
 * Rewrites an SQL table and join chain, turning LEFT, RIGHT or FULL joins into INNER joins when
 * the alias path of the joining table appears in a given set of alias keys. It walks the chain
 * recursively and carries the aliases of enclosing nested joins down. It rebuilds each table
 * through SqlTable.createBuilder with the rewritten nested join and join. With no alias set,
 * nothing matches and every join keeps its type.
 */
package CalvoRio;

import cdata.sql.JoinType;
import cdata.sql.SqlJoin;
import cdata.sql.SqlModifier;
import cdata.sql.SqlTable;

import java.util.ArrayList;
import java.util.HashSet;

class OuterJoinTypeModifier extends SqlModifier {
    private final HashSet<String> aliases;

    public OuterJoinTypeModifier(final NullableAliasSet nullableAliasSet) {
        // A null set gives an empty key set, so no join is forced to INNER.
        this.aliases = ((nullableAliasSet == null) ? new HashSet<String>() : nullableAliasSet.getAliasKeys());
    }

    public OuterJoinTypeModifier() {
        this(null);
    }

    /**
     * Entry point from SqlModifier, which starts the walk with an empty alias path.
     */
    @Override
    protected SqlTable a(final SqlTable table) throws Exception {
        return this.modifyTableWithAliases(table, new ArrayList<String>());
    }

    private SqlTable modifyTableWithAliases(final SqlTable table, final ArrayList<String> tableAliases) throws Exception {
        if (table == null) {
            return null;
        }
        SqlTable nestedTable = table.getNestedJoin();
        // A nested table adds its own alias to a copy of the path, so the path used for sibling
        // joins is not affected.
        if (table.isNestedJoinTable()) {
            final ArrayList<String> aliases = this.copyList(tableAliases);
            this.addAlias(aliases, table.getAlias());
            nestedTable = this.modifyTableWithAliases(nestedTable, aliases);
        }
        SqlJoin join = table.getJoin();
        SqlJoin newJoin = null;
        if (join != null) {
            // The joined table is processed with this table's path, not the path extended by a
            // nested alias.
            final SqlTable joinTable = this.modifyTableWithAliases(join.getTable(), tableAliases);
            JoinType joinType = join.getJoinType();
            // The key is built from the path plus this table's alias, the left side of the join.
            if (this.shouldForceInner(table, tableAliases, joinType)) {
                joinType = JoinType.INNER;
            }
            // Condition, the each flag and hasOuter are carried over unchanged, and only the join
            // type may differ.
            newJoin = new SqlJoin(joinType, joinTable, join.getCondition(), join.isEach(), join.hasOuter());
        }
        return SqlTable.createBuilder(table).setNestedJoin(nestedTable).setJoin(newJoin).build();
    }

    private boolean shouldForceInner(final SqlTable table, final ArrayList<String> tableAliases, final JoinType allowOuterJoinType) {
        if (allowOuterJoinType.equals(JoinType.LEFT) || allowOuterJoinType.equals(JoinType.RIGHT) || allowOuterJoinType.equals(JoinType.FULL)) {
            final String key = NullableAliasSet.buildKey(this.aliasesWith(tableAliases, table));
            return !SqlColumnUtils.isNullOrEmpty(key) && this.aliases.contains(key);
        }
        return false;
    }

    /**
     * For example, path ["a"] with table alias "b" gives ["a", "b"]. With alias "a" the path stays
     * ["a"], because addAlias skips a repeat of the last entry.
     */
    private String[] aliasesWith(final ArrayList<String> tableAliases, final SqlTable table) {
        final ArrayList<String> aliases = this.copyList(tableAliases);
        this.addAlias(aliases, this.getTableAlias(table));
        return aliases.toArray(new String[aliases.size()]);
    }

    /**
     * Falls back to the nested join's alias when the table's own alias is null or empty.
     */
    private String getTableAlias(final SqlTable t) {
        if (t == null) {
            return null;
        }
        if (!SqlColumnUtils.isNullOrEmpty(t.getAlias())) {
            return t.getAlias();
        }
        if (t.isNestedJoinTable()) {
            return this.getTableAlias(t.getNestedJoin());
        }
        return t.getAlias();
    }

    private ArrayList<String> copyList(final ArrayList<String> original) {
        final ArrayList<String> copy = new ArrayList<String>();
        if (original != null) {
            for (int j = 0; j < original.size(); ++j) {
                copy.add(original.get(j));
            }
        }
        return copy;
    }

    /**
     * Skips null or empty aliases and an alias equal, ignoring case, to the last one in the path.
     */
    private void addAlias(final ArrayList<String> aliases, final String alias) {
        if (SqlColumnUtils.isNullOrEmpty(alias)) {
            return;
        }
        if (aliases.size() > 0 && SqlColumnUtils.equalsIgnoreCaseNullSafe(aliases.get(aliases.size() - 1), alias)) {
            return;
        }
        aliases.add(alias);
    }
}
