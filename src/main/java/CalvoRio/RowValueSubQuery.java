/*
 * Evaluates subqueries that return multi-column rows for row-value comparisons such as (a, b) IN
 * (...). readRows turns the subquery result into a set of tuple keys, one scalar key per column.
 * Those keys then become SQL literal rows in three forms: expression arrays, column references or
 * a literal IN / DISTINCT FROM clause. columnCount is fixed at construction and is the only width
 * this filter accepts. Null handling everywhere depends on includeNulls.
 */
package CalvoRio;

import cdata.sql.ColumnInfo;
import cdata.sql.ComparisonType;
import cdata.sql.IResultSet;
import cdata.sql.SqlExpression;
import cdata.sql.SqlSubQueryExpression;
import cdata.sql.SqlValue;
import cdata.sql.SqlValueExpression;
import cdata.sql.SqlValueType;

import java.util.ArrayList;
import java.util.List;

class RowValueSubQuery extends SubQueryFilter
{
  /**
   * The number of columns each subquery row must have.
   */
  private int columnCount;

  RowValueSubQuery(SqlSubQueryExpression subQuery, String aliasName, PredicateNode c, boolean hasNot, QueryConnector con, QueryContext ctx, SubQueryFilter.Mode rowState, int colCount)
  {
    super(subQuery, aliasName, c, hasNot, con, ctx, rowState);
    columnCount = colCount;
  }

  @Override
  protected ColumnNode copyWith(SqlSubQueryExpression subQuery, String alias, FilterNode filterNode, boolean isOpposite, QueryConnector connector, QueryContext ctx)
  {
    // A copy keeps the same mode and column count. Only the pieces passed in change.
    return new RowValueSubQuery(subQuery, alias, (PredicateNode)filterNode, isOpposite, connector, ctx, getMode(), columnCount);
  }

  @Override
  protected boolean hasMatchingColumns(IResultSet result) throws Exception
  {
    return result.getColumnCount() == columnCount;
  }

  @Override
  protected ValueKey readRows(IResultSet result) throws Exception
  {
    if (result == null) {
      return null;
    }
    // Rows are added to a KeyTable, so the set of rows follows that type's key handling.
    KeyTable set = new KeyTable(getContext());
    ColumnInfo[] info = result.getMetadata();
    boolean next = moveFirst(result);
    // Reading stops at the end of the result or once withinRowLimit rejects the row index,
    // whichever comes first.
    for (int row = 0; (next) && (withinRowLimit(row)); row++) {
      MutableKey keyRow = new TupleKey();
      for (int i = 0; i < info.length; i++) {
        Object obj = result.getValue(i);
        // Each value is keyed with its column's declared data type and the context options, so
        // comparisons follow that type.
        ScalarKey key = new ScalarKey(obj, info[i].getDataType(), getContext().getOptions());
        keyRow.add(key);
      }
      next = result.next();
      set.add(keyRow);
    }
    // Receives whether a row was still pending, so it can tell a truncated read from a complete
    // one.
    finishRead(next, result);
    return set;
  }

  @Override
  protected List<SqlExpression[]> toExpressionRows(ValueKey rows)
    throws Exception
  {
    KeyTable set = (KeyTable)rows;
    List exprRows = new ArrayList();

    for (ValueKey row : set.keySet()) {
      // A row whose key reports null is dropped unless nulls are included.
      if ((row.isNull()) && (!includeNulls())) {
        continue;
      }
      CompositeKey irow = (CompositeKey)row;

      SqlExpression[] exprs = new SqlExpression[irow.size()];
      int i = 0;
      for (ValueKey row2 : irow) {
        if (row2.isNull()) {
          // A null column becomes a SQL NULL literal. Every other value is turned into a string
          // literal by the context converter.
          SqlValue v = new SqlValue(SqlValueType.NULL, "NULL");
          exprs[(i++)] = new SqlValueExpression(v); continue;
        }
        String rep = getContext().getConverter(false).convertToString(row2.getValue());

        SqlValue v = new SqlValue(SqlValueType.STRING, rep);
        exprs[(i++)] = new SqlValueExpression(v);
      }

      exprRows.add(exprs);
    }

    return exprRows;
  }

  @Override
  protected String buildInClause(boolean not) throws Exception {
    List exprRows = getRowValues(not);

    if ((exprRows == null) || (exprRows.isEmpty())) {
      return null;
    }

    ComparisonType t = ((PredicateNode)getFilter()).getComparisonType();

    // NOT_DISTINCT_FROM and IN get their own prefixes. Every other comparison type falls back to
    // "IS DISTINCT FROM (".
    String pre = t.equals(ComparisonType.NOT_DISTINCT_FROM) ? "IS NOT DISTINCT FROM (" : t.equals(ComparisonType.IN) ? "IN (" : "IS DISTINCT FROM (";

    StringBuilder sb = new StringBuilder();
    sb.append(pre);

    boolean started = false;

    StringBuilder line = new StringBuilder();

    int before = sb.length();
    for (ColumnRef[] row : (List<ColumnRef[]>) exprRows) {
      // Despite its name, this flag is true once a column has been written, and it decides whether
      // a comma goes first.
      boolean firstColumn = false;
      line.setLength(0);
      for (ColumnRef c : row) {
        // A null column is written as NULL only when nulls are included. Otherwise it is left out
        // and the row gets shorter.
        if (c.isNull()) {
          if (includeNulls())
          {
            line.append(firstColumn ? ",NULL" : "NULL");
            firstColumn = true;
          }
          continue;
        }
        String value = (String)c.getValue();

        // Single quotes are doubled, so O'Brien is written as 'O''Brien'.
        line.append(firstColumn ? ",'" : "'").append(value.replace("'", "''")).append("'");
        firstColumn = true;
      }
      // A row whose columns were all left out adds nothing.
      if (line.length() == 0)
      {
        continue;
      }
      sb.append(started ? "," : "").append('(').append(line).append(')');
      started = true;
    }

    // If no row was written, the result is null instead of an empty list. With nulls included,
    // rows (1,'x') and (2,null) give IN (('1','x'),('2',NULL)).
    if (before == sb.length()) {
      return null;
    }
    sb.append(")");
    return sb.toString();
  }

  @Override
  protected List<ColumnRef[]> collectRows(boolean not) throws Exception {
    KeyMap inClause = getKeys(not);
    if ((inClause == null) || (inClause.size() == 0)) {
      return null;
    }
    List exprRows = new ArrayList();
    for (ValueKey exprCol : inClause.keySet()) {
      if ((exprCol.isNull()) && (!includeNulls())) {
        continue;
      }
      CompositeKey irow = (CompositeKey)exprCol;

      ColumnRef[] exprs = new ColumnRef[irow.size()];
      int i = 0;
      for (ValueKey entry : irow) {
        SqlValueExpression value;
        if (entry.isNull()) {
          value = new SqlValueExpression(SqlValue.getNullValueInstance());
        } else {
          String s = getContext().getConverter(false).convertToString(entry.getValue());

          value = new SqlValueExpression(new SqlValue(SqlValueType.STRING, s));
        }
        AliasedTableExpression rcr = new AliasedTableExpression(value, getFilter(), getConnector());
        rcr.setContext(getContext());
        exprs[(i++)] = rcr;
      }

      exprRows.add(exprs);
    }

    return exprRows.isEmpty() ? null : exprRows;
  }
}
