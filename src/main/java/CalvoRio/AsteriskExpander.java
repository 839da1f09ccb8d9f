package CalvoRio;

import cdata.sql.ColumnInfo;
import cdata.sql.IDataMetadata;
import cdata.sql.SqlCollection;
import cdata.sql.SqlColumn;
import cdata.sql.SqlGeneralColumn;
import cdata.sql.SqlParser;
import cdata.sql.SqlSelectStatement;
import cdata.sql.SqlTable;
import cdata.sql.SqlWildcardColumn;

import java.util.ArrayList;
import java.util.List;

/**
 * Replaces the * of a SELECT by the columns of its tables, read from the metadata: a bare * by
 * those of every table it reads, in FROM order, and t.* by those of the table aliased t (or named
 * t when it has no alias).
 * When a table's columns are not known (a derived table, or no metadata) the query is kept as is.
 */
public class AsteriskExpander {
  private AsteriskExpander() {
  }

  /**
   * Expands with the metadata of the statement's connection.
   */
  public static SqlParser expand(SqlParser parser, StatementBase statement) throws Exception {
    return expand(parser, statement.getMetadata());
  }

  /**
   * A new parser over the expanded copy of the query, or the same parser when nothing could be
   * expanded.
   */
  public static SqlParser expand(SqlParser parser, IDataMetadata metadata) throws Exception {
    if (metadata == null || !(parser.getSelect() instanceof SqlSelectStatement) || !parser.getSelect().isAsteriskQuery())
      return parser;
    SqlSelectStatement select = (SqlSelectStatement) parser.getSelect().clone();
    List<SqlTable> tables = new ArrayList<>();
    for (SqlTable table : select.getTables())
      for (SqlTable t = table; t != null; t = t.hasJoin() ? t.getJoin().getTable() : null)
        tables.add(t);
    SqlCollection<SqlColumn> columns = new SqlCollection<>();
    for (SqlColumn column : select.getColumns()) {
      if (!(column instanceof SqlWildcardColumn)) {
        columns.add(column);
        continue;
      }
      SqlTable qualifier = column.getTable();
      for (SqlTable table : tables) {
        if (qualifier != null && qualifier.getName() != null
            && !qualifier.getName().equalsIgnoreCase(table.hasAlias() ? table.getAlias() : table.getName()))
          continue;
        if (table.isNestedQueryTable() || table.isNestedJoinTable() || table.isFunctionValueTable())
          return parser;
        ColumnInfo[] infos = metadata.getColumnMetadata(table.getCatalog(), table.getSchema(), table.getName());
        if (infos == null || infos.length == 0)
          return parser;
        for (ColumnInfo info : infos)
          columns.add(new SqlGeneralColumn(table, info.getColumnName()));
      }
    }
    select.setColumns(columns);
    return new SqlParser(select);
  }
}
