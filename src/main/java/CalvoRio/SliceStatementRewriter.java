/*
 * Splits a query's select list into column groups, one per configured slice, each with a page
 * name. validateParameters must run first: it loads the slice name lists and the slice table from
 * TableSliceOptions, and groupColumnsBySlice later reads them. A column joins a slice when its
 * name and its table alias both match, ignoring case.
 */
package CalvoRio;

import cdata.sql.ErrorRecord;
import cdata.sql.IFunctionResolver;
import cdata.sql.SqlCollection;
import cdata.sql.SqlColumn;
import cdata.sql.SqlSelectStatement;
import cdata.sql.SqlTable;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

class SliceStatementRewriter extends SliceRewriter {

    private static final String ERROR_MESSAGE = "Incorrect slicing parameters.";

    private String[][] slices;

    private SqlTable sliceTable;

    public SliceStatementRewriter(QueryDefinition definition, IFunctionResolver resolver, QueryPushdownPlanner planner) {

        super(definition, resolver, planner);
    }

    @Override
    protected void validateParameters(SliceOptions slice) throws Exception {

        // For other option types the fields keep their earlier values, so on a new instance the
        // check below throws.
        if (slice instanceof TableSliceOptions) {
            TableSliceOptions sliceStmt = ((TableSliceOptions) slice);
            this.slices = sliceStmt.getSlices();
            this.sliceTable = sliceStmt.getTable();
        }

        if (this.slices == null || slices.length == 0 || sliceTable == null) {
            throw ErrorFactory.createException(new ErrorRecord(ERROR_MESSAGE));
        }
    }

    @Override
    protected void groupColumnsBySlice(SqlSelectStatement query, List<SqlCollection<SqlColumn>> sliceColumns, List<String> pageNames) throws Exception {
        SqlCollection<SqlColumn> allCols = query.getColumns();
        Set<SqlColumn> coveredCols = new HashSet<SqlColumn>();

        for (String[] columnNames : slices) {
            if (columnNames == null)
                throw ErrorFactory.createException(new ErrorRecord(ERROR_MESSAGE));
            SqlCollection<SqlColumn> sliceCols = new SqlCollection<SqlColumn>();

            for (SqlColumn col : allCols) {
                // Columns with no table never join a named slice; they end up in the final
                // leftover group.
                if (col.getTable() == null)
                    continue;

                // A column may match several slices and is then added to each. The set records it
                // as covered only once.
                for (String columnName : columnNames) {
                    if (SliceUtils.equalsIgnoreCaseNullSafe(col.getColumnName(), columnName) && SliceUtils.equalsIgnoreCaseNullSafe(col.getTable().getAlias(), sliceTable.getAlias())) {
                        coveredCols.add(col);
                        sliceCols.add(col);
                    }
                }
            }

            // Empty slices are skipped, and page names use the index of the group just added, so
            // numbering has no gaps. For example, slices {a,b},{x},{c} over columns a,b,c,d of the
            // slice table give groups [a,b],[c],[d] with page indexes 0,1,2.
            if (!sliceCols.isEmpty()) {
                sliceColumns.add(sliceCols);
                pageNames.add(getPageName(sliceColumns.size() - 1));
            }
        }

        // All columns matched by no slice form one final group. When every column was covered, no
        // extra group is added.
        if (coveredCols.size() != allCols.size()) {
            SqlCollection<SqlColumn> sliceCols = new SqlCollection<SqlColumn>();
            for (SqlColumn col : allCols) {
                if (!coveredCols.contains(col)) {
                    sliceCols.add(col);
                }
            }
            sliceColumns.add(sliceCols);
            pageNames.add(getPageName(sliceColumns.size() - 1));
        }
    }
}
