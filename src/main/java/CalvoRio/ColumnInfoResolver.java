/*
 * Works out the ColumnInfo metadata for one column of a SQL statement. getColumnInfo sorts columns
 * by kind. Formula, distinct-from and operation columns get their type from a ColumnTypeEvaluator
 * run against one shared StatementEvaluationContext. Constant columns are evaluated and sized
 * through TypeSizing. Every other column is looked up in the columnLookups entry for its table.
 * The statement, main table, lookup map and context are fixed at construction and shared by every
 * call.
 */
package CalvoRio;

import cdata.sql.ColumnInfo;
import cdata.sql.FormulaEvaluationContext;
import cdata.sql.InfoUtilities;
import cdata.sql.ResultDataType;
import cdata.sql.SqlColumn;
import cdata.sql.SqlConstantColumn;
import cdata.sql.SqlDistinctFromColumn;
import cdata.sql.SqlFormulaColumn;
import cdata.sql.SqlOperationColumn;
import cdata.sql.SqlStatement;
import cdata.sql.SqlTable;
import cdata.sql.SqlValue;
import cdata.sql.UnsignedDataTypes;

import java.sql.Types;
import java.util.Hashtable;

/**
 * Resolves the column metadata of the columns used in a SQL statement.
 */
public class ColumnInfoResolver extends ColumnResolverBase
{
    private SqlStatement statement;
    private SqlTable table;
    /**
     * Keyed by lower-cased valid table name; resolveTableColumn lowercases before each lookup, so
     * an entry stored under a mixed-case key is never found.
     */
    private Hashtable<String, ColumnLookup> columnLookups;
    private ColumnTypeResolver typeResolver;
    private FormulaEvaluationContext evaluationContext;
    private boolean allowUnknown;

    public ColumnInfoResolver(PropertySource connection,
                              SqlStatement statement, 
                              Hashtable<String, ColumnLookup> columnLookups, 
           boolean allowUnknown) {
        this.statement = statement;
        this.columnLookups = columnLookups;
        this.typeResolver = new ColumnTypeResolver();
        this.table = statement.getTable();
        this.evaluationContext = new StatementEvaluationContext((ConnectionSettings) connection, statement, table, columnLookups);
        this.allowUnknown = allowUnknown;
    }

    @Override
    public ColumnInfo getColumnInfo(SqlTable table, SqlColumn sqlcol) throws Exception
    {
        // The four expression kinds are tested in this order; a column matching none of them is
        // treated as a reference to a table column.
        if (sqlcol instanceof SqlFormulaColumn)
            return formulaColumnInfo((SqlFormulaColumn)sqlcol);

        if (sqlcol instanceof SqlDistinctFromColumn)
            return distinctFromColumnInfo((SqlDistinctFromColumn)sqlcol);

        if (sqlcol instanceof SqlConstantColumn)
            return constantColumnInfo((SqlConstantColumn)sqlcol);

        if (sqlcol instanceof SqlOperationColumn)
            return operationColumnInfo((SqlOperationColumn)sqlcol);

        return resolveTableColumn(table, sqlcol);
    }

    private ColumnInfo constantColumnInfo(SqlConstantColumn column) throws Exception {
        // The constant is evaluated only to learn its data type; size, precision and scale come
        // from TypeSizing for that type, and the result names no table.
        SqlValue value = column.evaluate();
        int coldatatype = value.getDataType();
        int colsize = TypeSizing.columnSizeOf(coldatatype);
        int colprecision = TypeSizing.precisionOf(coldatatype, colsize);
        int colscale = TypeSizing.scaleOf(coldatatype);
        return new ColumnInfo(-1, "", "", null, null, 
              column.getColumnName(), column.getAlias(), coldatatype, 0, 
              colsize, colprecision, colscale,
              false, false, false, true, true, false, false,
              null, null, null);
    }

    private ColumnInfo distinctFromColumnInfo(SqlDistinctFromColumn column) throws Exception {
        return expressionColumnInfo(column);
    }

    private ColumnInfo operationColumnInfo(SqlOperationColumn column) throws Exception {
        return expressionColumnInfo(column);
    }

    private ColumnInfo formulaColumnInfo(SqlFormulaColumn column) throws Exception {
        return expressionColumnInfo(column);
    }

    private ColumnInfo expressionColumnInfo(SqlColumn column) throws Exception {
        // An evaluator is picked for this expression, and evaluating it against the shared context
        // gives the result type with its size, precision and scale.
        ColumnTypeEvaluator sizer = typeResolver.forColumn(column);
        ResultDataType sizes = sizer.evaluate(evaluationContext);

        // The evaluated type may be an unsigned code, so it is mapped to its signed type before
        // being stored.
        return new ColumnInfo(-1, "", "", null, null,
                column.getColumnName(), column.getAlias(),
                UnsignedDataTypes.convertToSignedDataType(sizes.DataType), 0,
                sizes.ColumnSize, sizes.Precision, sizes.Scale,
                false, false, false, true, true, false, false, null, null, null);
    }

    private ColumnInfo resolveTableColumn(SqlTable table, SqlColumn sqlcol) throws Exception {
        // The owning table comes from the column's own qualifier first, then the table passed in,
        // then the statement's main table; the first two are re-resolved by alias, so column o.id
        // resolves through alias o even when another table was passed.
        SqlTable currentTable = (sqlcol.getTable() != null)
            ? statement.getResolvedTable(sqlcol.getTable().getAlias())
            : (table != null)
                ? statement.getResolvedTable(table.getAlias())
                : this.table;
        if (currentTable == null) return null;

        String fullname = currentTable.getValidName();
        String lookupName = fullname.toLowerCase();

        // A table missing from the map gives null even when allowUnknown is set; the placeholder
        // below is only for known tables that lack this column.
        if (columnLookups.containsKey(lookupName)) {
            ColumnLookup lookup = columnLookups.get(lookupName);
            String colname = sqlcol.getColumnName();
            if (lookup != null && lookup.contains(colname)) return joinColumnInfo(lookup, colname);
            if (allowUnknown) {
                // Unknown columns are reported as VARCHAR (12)
                return new ColumnInfo(-1, "",  "",
                        fullname, colname, Types.VARCHAR, 0, 2000, 0, 0, false, false, false, true, true, false, false, null, null, null);
            }
        }
        return null;
    }

    private ColumnInfo joinColumnInfo(ColumnLookup lookup, String colname) {
        ColumnInfo info = lookup.getInfo(colname);
        // In a join query a new ColumnInfo is built from the lookup entry with fixed flags and its
        // extra info passed through cloneExtraInfo, leaving the lookup's entry as it was.
        if (statement != null && statement.isJoinQuery())
            return new ColumnInfo(-1, info.getCatalogName(), info.getSchemaName(),
                    info.getTableName(), info.getColumnName(), info.getDataType(), 0,
                    info.getColumnSize(), info.getPrecision(), info.getScale(),
                    false, false, false, true, false, false, false, info.getDescription(), info.getReference(), InfoUtilities.cloneExtraInfo(info));
        // Outside joins the lookup's own instance is returned, shared by every resolution of that
        // column.
        return info;
    }
}
