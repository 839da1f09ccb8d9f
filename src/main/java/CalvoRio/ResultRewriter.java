package CalvoRio;

import cdata.sql.ColumnInfo;
import cdata.sql.ErrorRecord;
import cdata.sql.INextPageWatcher;
import cdata.sql.InfoUtilities;
import cdata.sql.IResultSet;
import cdata.sql.MetaInfo;
import cdata.sql.SqlCollection;
import cdata.sql.SqlColumn;
import cdata.sql.SqlStatement;
import cdata.sql.SqlWildcardColumn;

import java.util.Hashtable;
import java.util.List;

/**
 * Reshapes a result to the query as written: one column per item of the select list, in its order,
 * named with the item's alias (or name), whatever the source called or ordered its columns.
 * Values and types stay the source's. Usage: new ResultRewriter(conn, rs).rewrite(resolver,
 * statement, aliasesResolved, aliasMap).build().
 */
public class ResultRewriter {
    private final ConnectionSettings connection;
    private final IResultSet result;
    private int[] indexes;
    private ColumnInfo[] metadata;

    public ResultRewriter(ConnectionSettings connection, IResultSet result) {
        this.connection = connection;
        this.result = result;
    }

    /**
     * Matches each select item to a result column: by its label (through aliasMap when the engine
     * renamed the alias in a rewrite), and failing that by position. Unless the source resolved
     * the aliases itself, the resolver works out the table each item reads, for the metadata; when
     * it cannot, the result's own table names are kept. A select list that still holds a wildcard
     * leaves the result as it is.
     */
    public ResultRewriter rewrite(ColumnResolver resolver, SqlStatement statement, boolean aliasesResolved,
                                  Hashtable<String, String> aliasMap) throws Exception {
        SqlCollection<SqlColumn> columns = statement.getColumns();
        ColumnInfo[] source = this.result.getMetadata();
        if (columns == null || source == null) {
            return this;
        }
        for (SqlColumn column : columns) {
            if (column instanceof SqlWildcardColumn) {
                return this;
            }
        }
        List<MetaInfo> written = null;
        if (!aliasesResolved && resolver != null) {
            resolver.setConnection(this.connection);
            resolver.setStatement(statement);
            try {
                written = new ColumnMetaBuilder(resolver).getAllMetaInfos();
            } catch (Exception e) {
                LogHelper.log(3, () -> "Result columns keep the source's names: " + StringUtil2.describe(e),
                        this.connection == null ? null : this.connection.getLogger());
            }
            if (written != null && written.size() != columns.size()) {
                written = null;
            }
        }
        this.indexes = new int[columns.size()];
        this.metadata = new ColumnInfo[columns.size()];
        for (int i = 0; i < columns.size(); i++) {
            SqlColumn column = columns.get(i);
            String label = column.getAlias();
            String sourceLabel = aliasMap != null && aliasMap.containsKey(label) ? aliasMap.get(label) : label;
            int index = find(source, sourceLabel, i);
            ColumnInfo from = source[index];
            this.indexes[i] = index;
            ColumnInfo owner = written != null ? written.get(i) : from;
            this.metadata[i] = new MetaInfo(i, from.getCatalogName(), from.getSchemaName(), owner.getTableName(),
                    owner.getTableAlias(), label, label, from.getDataType(), from.getBinaryDataType(),
                    from.getColumnSize(), from.getPrecision(), from.getScale(), from.getIsDbGenerated(),
                    from.getIsOwnedByDB(), from.getIsHidden(), from.getIsNullable(), from.getIsReadonly(),
                    from.getIsKey(), from.getIsAutoIncrement(), from.getDescription(), from.getReference(),
                    InfoUtilities.cloneExtraInfo(from));
        }
        return this;
    }

    public IResultSet build() {
        return this.indexes == null ? this.result : new RewrittenResultSet(this.result, this.indexes, this.metadata);
    }

    /**
     * The one result column whose alias or name is the label, ignoring case; else the column at
     * the item's position.
     */
    private static int find(ColumnInfo[] source, String label, int position) throws Exception {
        int found = -1;
        for (int i = 0; i < source.length; i++) {
            String name = StringUtil2.isNullOrEmpty(source[i].getColumnAlias()) ? source[i].getColumnName() : source[i].getColumnAlias();
            if (StringUtil2.equalsIgnoreCase(name, label)) {
                if (found >= 0) {
                    found = -1;
                    break;
                }
                found = i;
            }
        }
        if (found >= 0) {
            return found;
        }
        if (position < source.length) {
            return position;
        }
        throw ErrorFactory.create(new ErrorRecord("The column '" + label + "' is not in the result."));
    }

    /**
     * The source's rows through the column order of the query as written.
     */
    static class RewrittenResultSet implements IResultSet {
        private final IResultSet source;
        private final int[] indexes;
        private final ColumnInfo[] metadata;

        RewrittenResultSet(IResultSet source, int[] indexes, ColumnInfo[] metadata) {
            this.source = source;
            this.indexes = indexes;
            this.metadata = metadata;
        }

        @Override
        public boolean next() throws Exception {
            return this.source.next();
        }

        @Override
        public boolean previous() throws Exception {
            return this.source.previous();
        }

        @Override
        public boolean absolute(int row) throws Exception {
            return this.source.absolute(row);
        }

        @Override
        public void close() throws Exception {
            this.source.close();
        }

        @Override
        public ColumnInfo[] getMetadata() {
            return this.metadata;
        }

        @Override
        public Object getValue(int column) throws Exception {
            return this.source.getValue(this.indexes[column]);
        }

        @Override
        public Object getValue(int column, int targetType) throws Exception {
            return this.source.getValue(this.indexes[column], targetType);
        }

        @Override
        public int getColumnCount() {
            return this.metadata.length;
        }

        @Override
        public int getRowsAffected() throws Exception {
            return this.source.getRowsAffected();
        }

        @Override
        public void addNextPageWatcher(INextPageWatcher watcher) {
            this.source.addNextPageWatcher(watcher);
        }
    }
}
