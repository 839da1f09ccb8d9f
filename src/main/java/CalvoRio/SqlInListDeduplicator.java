package CalvoRio;

import cdata.sql.ComparisonType;
import cdata.sql.SqlConditionInSelect;
import cdata.sql.SqlConditionNode;
import cdata.sql.SqlCriteria;
import cdata.sql.SqlExpression;
import cdata.sql.SqlExpressionList;
import cdata.sql.SqlModifier;
import cdata.sql.SqlValue;
import cdata.sql.SqlValueExpression;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Removes duplicate literal entries from IN (...) / NOT IN (...) value lists.
 */
public class SqlInListDeduplicator extends SqlModifier {
  @Override
  protected SqlConditionNode a(SqlConditionNode condition) throws Exception {
    if (condition instanceof SqlConditionInSelect) {
      // Subquery side; nothing for us to dedupe.
      return super.a(condition);
    }
    if (condition instanceof SqlCriteria) {
      SqlCriteria crit = (SqlCriteria) condition;
      ComparisonType op = crit.getOperator();
      if ((op == ComparisonType.IN || op == ComparisonType.NOT_IN)
          && crit.getRight() instanceof SqlExpressionList) {
        SqlExpressionList inList = (SqlExpressionList) crit.getRight();
        SqlExpressionList deduped = dedupeList(inList);
        if (deduped != inList) {
          return new SqlCriteria(crit.getLeft(), op, deduped);
        }
      }
      return condition;
    }
    return super.a(condition);
  }

  private SqlExpressionList dedupeList(SqlExpressionList list) {
    SqlExpression[] items = list.getExprList();
    if (items == null || items.length <= 1) {
      return list;
    }
    ArrayList kept = new ArrayList();
    Hashtable seen = new Hashtable();
    boolean removed = false;
    for (int i = 0; i < items.length; i++) {
      String key = expressionKey(items[i]);
      if (key != null && seen.containsKey(key)) {
        removed = true;
        continue;
      }
      if (key != null) {
        seen.put(key, key);
      }
      kept.add(items[i]);
    }
    if (!removed) {
      return list;
    }
    SqlExpression[] trimmed = new SqlExpression[kept.size()];
    for (int i = 0; i < kept.size(); i++) {
      trimmed[i] = (SqlExpression) kept.get(i);
    }
    return new SqlExpressionList(trimmed);
  }

  /**
   * Returns a stable key for literal value expressions and null for anything we should leave alone
   * (parameters, functions, nested expressions). We only dedupe fully-evaluable constant literals.
   */
  private static String expressionKey(SqlExpression expr) {
    if (!(expr instanceof SqlValueExpression)) {
      return null;
    }
    SqlValueExpression ve = (SqlValueExpression) expr;
    if (ve.isParameter() || ve.isAnonymousParameter()) {
      return null;
    }
    SqlValue value = ve.evaluate();
    if (value == null) {
      return null;
    }
    if (value.isNull()) {
      return "NULL";
    }
    // Distinguish similar literals by both DataType and the string form of the value, so 1 (INT)
    // and '1' (STRING) do not collide.
    return value.getDataType() + "|" + value.getValueAsString("");
  }
}
