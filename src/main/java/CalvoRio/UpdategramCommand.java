package CalvoRio;

import cdata.sql.SqlBuilder;
import cdata.sql.SqlGeneralColumn;
import cdata.sql.SqlTable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One row change of an updategram: a row only after the change is an INSERT, a row only before it
 * a DELETE of the rows that match it, and both an UPDATE of the rows matching the before values
 * to the after values. Every value becomes a parameter (@p0, @p1, ... in the order they appear in
 * the SQL).
 */
public class UpdategramCommand {
  private final String table;
  private final Map<String, String> before;
  private final Map<String, String> after;
  public List<UpdategramParameter> parameters = new ArrayList<>();

  /**
   * before or after is null when the row is only on the other side.
   */
  public UpdategramCommand(String table, Map<String, String> before, Map<String, String> after) {
    this.table = table;
    this.before = before;
    this.after = after;
    if (after != null)
      addParameters(after);
    if (before != null && after != null || after == null)
      addParameters(before);
  }

  private void addParameters(Map<String, String> values) {
    for (String value : values.values())
      this.parameters.add(new UpdategramParameter("@p" + this.parameters.size(), null, value));
  }

  /**
   * The SQL in the builder's dialect, with quoted names.
   */
  public String toSql(SqlBuilder builder) throws Exception {
    String target = builder.buildTableFullName(SqlTable.createBuilder(this.table).build());
    StringBuilder sql = new StringBuilder();
    int p = 0;
    if (this.before == null) {
      sql.append("INSERT INTO ").append(target).append(" (");
      StringBuilder values = new StringBuilder();
      for (String column : this.after.keySet()) {
        sql.append(p == 0 ? "" : ", ").append(name(builder, column));
        values.append(p == 0 ? "" : ", ").append("@p").append(p++);
      }
      return sql.append(") VALUES (").append(values).append(')').toString();
    }
    if (this.after == null) {
      sql.append("DELETE FROM ").append(target);
    }
    else {
      sql.append("UPDATE ").append(target).append(" SET ");
      for (String column : this.after.keySet())
        sql.append(p == 0 ? "" : ", ").append(name(builder, column)).append(" = @p").append(p++);
    }
    String and = " WHERE ";
    for (String column : this.before.keySet()) {
      sql.append(and).append(name(builder, column)).append(" = @p").append(p++);
      and = " AND ";
    }
    return sql.toString();
  }

  /**
   * The SQL in the engine's own dialect, for parsing.
   */
  public String getCommandText() throws Exception {
    return toSql(SqlBuilder.createBuilder());
  }

  private static String name(SqlBuilder builder, String column) throws Exception {
    return builder.buildExpr(new SqlGeneralColumn(column));
  }
}
