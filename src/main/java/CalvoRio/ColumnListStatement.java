/*
 * Builds a result set over the source's current table data, limited to the columns marked as
 * selected. It writes a bracketed, qualified table name and parses a SELECT * on it to get that
 * table's ColumnLookup. From the lookup it builds an explicit column list and replaces the
 * statement's parser with that query. Each stored row is then copied into a transient row in that
 * column order, and the rows are returned as a RowListResultSet that carries the lookup.
 */
package CalvoRio;

import cdata.sql.ColumnInfo;
import cdata.sql.DbOptions;
import cdata.sql.IResultSet;
import cdata.sql.QueryParameterCollection;
import cdata.sql.SqlColumn;
import cdata.sql.SqlParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

class ColumnListStatement extends StatementBase {
  public ColumnListStatement(PropertySource model) {
    source = model;
  }

  @Override
  public IResultSet execute() throws Exception {
    // Without parameters there is no result; all the work happens in
    // execute(QueryParameterCollection).
    return null;
  }
  
  @Override
  public IResultSet execute(QueryParameterCollection meta) throws Exception {
    TableData tn = source.getTableData();
    // Without table data there is nothing to list, so the result is null rather than an empty set.
    if (tn == null)
      return null;

    List tps = new ArrayList();
    // With catalog c, schema s and table t this becomes [c].[s].[t], and with only a schema it
    // becomes [s].[t].
    String name = "";
    if (source.getBooleanOption(DbOptions.SupportsMultipleCatalogs, false)) {
      String catalog = tn.getTable().getCatalog();
      if (!StringUtil2.isNullOrEmpty(catalog))
        name = "[" + tn.getTable().getCatalog() + "]";
    }
     
    if (source.getBooleanOption(DbOptions.SupportsMultipleSchemas, false)) {
      String schema = tn.getTable().getSchema();
      if (!StringUtil2.isNullOrEmpty(schema)) {
        if (name.length() > 0)
          name += ".";
        name += "[" + tn.getTable().getSchema() + "].";
      }
    }

    name += "[" + tn.getTableName() + "]";

    Hashtable cls = new Hashtable();
    // With an empty table name nothing is parsed, and the result set is built from the existing
    // parser with no rows and no lookups.
    if (!StringUtil2.isNullOrEmpty(tn.getTableName())) {
      String sql = "SELECT * FROM " + name + "";
      SqlParser p = SqlParser.Parse(sql);
      // Column lookups are keyed by the lower-cased table name.
      ColumnLookup cl = (ColumnLookup) source.getTableColumns(p.getStatement()).get(tn.getTableName().toLowerCase());
      StringBuilder sb = new StringBuilder();
      // For example, if only columns A and C are selected, the list becomes "[A], [C]".
      for (int i = 0; i < cl.getCount(); i++) {
        if (cl.isSelected(i)) {
          if (sb.length() > 0)
            sb.append(", ");
          sb.append("[").append(cl.getName(i)).append("]");
        }
      }

      // A table with no selected column lists nothing.
      if (sb.length() == 0)
        return new EmptyResultSet(new ColumnInfo[0], 0);

      sql = "SELECT "+ sb.toString() + " FROM " + name + " ";

      p = SqlParser.Parse(sql);

      // The parser is replaced here so that parser.getSelect() below sees the explicit column
      // list, not the SELECT *.
      replaceParser(p);
      
      cls.put(tn.getTableName().toLowerCase(), cl);
      
      List vs = tn.getRows();
      if (vs != null && parser.getSelect().getColumns().size() > 0) {
        // The map from lower-cased column name to position is built once and shared by every
        // copied row.
        HashMap rowColumns = new HashMap();
        for (int i = 0; i < parser.getSelect().getColumns().size(); i++) 
          rowColumns.put(parser.getSelect().getColumns().get(i).getColumnName().toLowerCase(), i);

        for (Iterator i = vs.iterator(); i.hasNext(); ) {
          Row val = (Row) i.next();
          Vector row = new Vector();

          // Values are read by column name in SELECT order, so each row's positions match the
          // shared index map.
          for (SqlColumn sc : parser.getSelect().getColumns()) 
            row.add(val.getValue(sc.getColumnName()));

          Row r = RowFactory.create();
          // The copied rows are marked transient because they are built only for this result.
          r.setTransient(true);
          r.setValues(row);
          r.setColumnIndexes(rowColumns);

          tps.add(r);
        }
      }
    }
    
    try {
      RowListResultSet rs = new RowListResultSet(source, parser.getSelect(), tps);
      rs.setColumnLookups(cls);
      return rs;
    }
    catch (Exception ex) {
      // Any failure while building the result set is logged as an error and turned into a null
      // result instead of being thrown.
      source.log(0, LogCategory.ERROR, ExceptionMessages.format(ex));
      return null;
    }

  }

}
