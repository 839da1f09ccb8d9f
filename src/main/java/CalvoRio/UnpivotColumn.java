/*
 * A derived column node for UNPIVOT. The formula's first two parameters name the output value
 * column and the output name column; the remaining parameters are the source columns to turn into
 * rows. Metadata for the value column is copied from the first source column, and every other
 * source column must have the same data type. Rows come from an UnpivotResultSet built over the
 * evaluated source.
 */
package CalvoRio;

import cdata.sql.ErrorRecord;
import cdata.sql.IResultSet;
import cdata.sql.MetaInfo;
import cdata.sql.SqlColumn;
import cdata.sql.SqlExpression;
import cdata.sql.SqlFormulaColumn;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

class UnpivotColumn extends DerivedColumnNode {

    /**
     * Names of the columns being unpivoted.
     */
    private List<String> sourceColumns;
    /**
     * Names of the output value column and the output name column.
     */
    private List<String> outputNames;

    /**
     * The longest source column name; it becomes the size of the name column. For UNPIVOT(val,
     * name, a, bb, ccc), it is 3.
     */
    private int maxLength = 0;

    /**
     * Unpivot marker string.
     */
    public static final String UNPIVOT_MARKER = "_@@@UNPIVOT@@@_";
    /**
     * Constructor.
     *
     * @param column expression column
     * @param filter filter node
     */
    public UnpivotColumn(SqlFormulaColumn column, FilterNode filter) {
        super(column.getAlias(), filter);
        collectColumns(column);
    }

    private void collectColumns(SqlFormulaColumn column) {
        sourceColumns = new ArrayList<String>();
        outputNames = new ArrayList<String>();
        for (SqlExpression exp : column.getParameters()) {
            if (outputNames.size() < 2) {
                // Every parameter is cast to SqlColumn, so a parameter that is not a plain column
                // fails here with a ClassCastException.
                outputNames.add(((SqlColumn) exp).getColumnName());
            } else {
                String colname = ((SqlColumn) exp).getColumnName();
                if (colname.length() > maxLength) {
                    maxLength = colname.length();
                }
                sourceColumns.add(colname);
            }
        }
    }

    @Override
    public void link(ExpressionNode node, ExpressionNode child) {
        // A child named like one of the two output columns (case-insensitive) is not linked, so
        // the node's own outputs are never treated as inputs.
        if (child != null && (NameUtils.equalsIgnoreCaseNullSafe(child.getName(), outputNames.get(0))
                || NameUtils.equalsIgnoreCaseNullSafe(child.getName(), outputNames.get(1)))) {
            return;
        }
        super.link(node, child);
    }

    @Override
    protected void prepare(QueryContext context) throws Exception {
    }

    @Override
    protected MetaInfo[] buildMetadata() throws Exception {
        MetaInfo[] metaInfo = null;
        int type = Integer.MAX_VALUE;
        FilterNode[] filters = getSources();
        if (filters == null || filters.length == 0) {
            // At least one source is required; with none, an error is raised before any metadata
            // is built.
            throw ErrorClassifier.toException(new ErrorRecord(393217, "Unpivot columns should be specified."));
        }
        for (FilterNode filter : filters) {
            int ncolumn = 0;
            for (FilterNode colNode : filter.getColumns()) {
                MetaInfo mi = colNode.getColumnInfo(colNode.getResult(), ncolumn);
                // Only the first column seen shapes the metadata; it also fixes the type that
                // every later column is compared against.
                if (metaInfo == null) {
                    type = mi.getDataType();
                    metaInfo = new MetaInfo[2];
                    metaInfo[0] = new MetaInfo(getSourceName(), mi.getCatalogName(), mi.getSchemaName(), getName(),
                            getName(), outputNames.get(0), outputNames.get(0),
                            mi.getDataType(), mi.getBinaryDataType(), mi.getColumnSize(),
                            mi.getPrecision(), mi.getScale(), mi.getIsDbGenerated(), mi.getIsOwnedByDB(),
                            mi.getIsHidden(), mi.getIsNullable(), mi.getIsReadonly(), mi.getIsKey(),
                            mi.getIsAutoIncrement(), null, null, null);

                    // The name column gets fixed settings (type 12, size maxLength, empty catalog
                    // and schema), whatever the source columns are.
                    metaInfo[1] = new MetaInfo(getSourceName(), "", "", getName(),
                            getName(), outputNames.get(1), outputNames.get(1),
                            Types.VARCHAR, 0, maxLength, 0, 0,
                            false, false, false, true,
                            true, false, false, null, null, null);
                } else if (mi.getDataType() != type) {
                        throw ErrorClassifier.toException(new ErrorRecord(393217,
                                "Incomparable type of unpivot columns."));
                    }
                ncolumn++;
            }
        }
        // Null if the sources have no columns at all.
        return metaInfo;
    }

    @Override
    protected IResultSet createResultSet(RowBuffer buffer) throws Exception {
        return new UnpivotResultSet(sourceColumns, evaluateSource(buffer), getOptions());
    }

    @Override
    protected NodeRow readRow(IResultSet rs, int column) throws Exception {
        // The result set keeps NodeRow objects in its columns, so the value is cast back here.
        return (NodeRow)rs.getValue(column);
    }
}
