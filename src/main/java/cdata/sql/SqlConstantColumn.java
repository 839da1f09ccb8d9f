/*
 * Exposes a literal or parameter marker as a select-list column whose value is that of the wrapped
 * expression.
 */
package cdata.sql;

/**
 * A literal in a select list; its name is the literal's text.
 */
public class SqlConstantColumn extends SqlColumn {

   public SqlConstantColumn(SqlValueExpression value) {
      this(null, value);
   }

   public SqlConstantColumn(String alias, SqlValueExpression value) {
      // A parameter is named by its marker; any other literal is evaluated at construction and
      // named by its text, NULL for a null value, so construction relies on evaluate returning a
      // value.
      super(null, value.isParameter() ? value.getParameterName() : value.evaluate().getValueAsString("NULL"), alias, alias != null, value);
   }

   @Override
   public SqlValue evaluate() {
      return getExpr().evaluate();
   }

   @Override
   public boolean isEvaluatable() {
      return getExpr().isEvaluatable();
   }

   @Override
   public Object clone() {
      return withMetadata(new SqlConstantColumn(alias, (SqlValueExpression)copy(getExpr())));
   }
}
