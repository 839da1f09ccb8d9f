package CalvoRio;

import cdata.sql.ComparisonType;
import cdata.sql.SqlCondition;
import cdata.sql.SqlConditionNode;
import cdata.sql.SqlCriteria;
import cdata.sql.SqlExpression;
import cdata.sql.SqlGeneralColumn;
import cdata.sql.SqlLogicalOperator;
import cdata.sql.SqlSelectStatement;
import cdata.sql.SqlStatement;
import cdata.sql.SqlTable;
import cdata.sql.SqlValue;
import cdata.sql.SqlValueExpression;

/**
 * Finds the first SELECT over an INFORMATION_SCHEMA table that joins other tables, and the values
 * its WHERE clause requires of that table's TABLE_NAME and TABLE_SCHEMA.
 */
final class ConditionCollector extends QueryVisitorBase {
  private SqlTable table;
  private SqlValue tableName;
  private SqlValue tableSchema;

  /**
   * Only the first matching statement counts; later ones are passed by.
   */
  @Override
  public void visit(SqlStatement statement) {
    if (hasMatch() || !(statement instanceof SqlSelectStatement)) {
      return;
    }
    SqlTable from = statement.getTable();
    if (from == null || !from.hasJoin() || !StringUtil2.equalsIgnoreCase("INFORMATION_SCHEMA", from.getSchema())) {
      return;
    }
    SqlValue name = findValue(statement.getCriteria(), from, "TABLE_NAME");
    SqlValue schema = findValue(statement.getCriteria(), from, "TABLE_SCHEMA");
    if (name != null && schema != null) {
      this.table = from;
      this.tableName = name;
      this.tableSchema = schema;
    }
  }

  /**
   * The value of a `column = literal` criterion on the table, looked for through the AND-ed
   * conditions only: a criterion under OR does not restrict the rows.
   */
  private static SqlValue findValue(SqlConditionNode node, SqlTable table, String column) {
    if (node instanceof SqlCondition) {
      SqlCondition condition = (SqlCondition) node;
      if (condition.getLogicOp() != SqlLogicalOperator.And) {
        return null;
      }
      SqlValue value = condition.getLeft() instanceof SqlConditionNode ? findValue((SqlConditionNode) condition.getLeft(), table, column) : null;
      if (value == null && condition.getRight() instanceof SqlConditionNode) {
        value = findValue((SqlConditionNode) condition.getRight(), table, column);
      }
      return value;
    }
    if (!(node instanceof SqlCriteria) || ((SqlCriteria) node).getOperator() != ComparisonType.EQUAL) {
      return null;
    }
    SqlCriteria criteria = (SqlCriteria) node;
    SqlExpression left = criteria.getLeft();
    SqlExpression right = criteria.getRight();
    if (right instanceof SqlGeneralColumn && left instanceof SqlValueExpression) {
      left = criteria.getRight();
      right = criteria.getLeft();
    }
    if (!(left instanceof SqlGeneralColumn) || !(right instanceof SqlValueExpression)
        || !StringUtil2.equalsIgnoreCase(column, ((SqlGeneralColumn) left).getColumnName())) {
      return null;
    }
    SqlTable qualifier = ((SqlGeneralColumn) left).getTable();
    if (qualifier != null && !StringUtil2.equalsIgnoreCase(qualifier.getAlias(), table.getAlias())) {
      return null;
    }
    return ((SqlValueExpression) right).evaluate();
  }

  public boolean hasMatch() {
    return this.table != null;
  }

  public SqlValue getTableName() {
    return this.tableName;
  }

  public SqlValue getTableSchema() {
    return this.tableSchema;
  }

  public SqlTable getTable() {
    return this.table;
  }
}
