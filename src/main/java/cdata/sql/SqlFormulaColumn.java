/*
 * Represents a function call as a column: the function name is the column name, and the arguments
 * and an optional OVER clause are kept alongside. When no alias is given, the display name is
 * built from these parts. Each constructor ends in the five-argument form, differing only in which
 * of alias, hasAlias and OVER it fills.
 */
package cdata.sql;

/**
 * A function call in a select list or an expression: name(parameters) [OVER (...)] [AS alias].
 * The column name is the function name.
 */
public class SqlFormulaColumn extends SqlColumn {
   private final SqlCollection<SqlExpression> parameters;
   private final SqlOverClause overClause;

   public SqlFormulaColumn(String functionName, SqlCollection<SqlExpression> parameters) {
      this(functionName, null, parameters, false, null);
   }

   public SqlFormulaColumn(String functionName, String alias, SqlCollection<SqlExpression> parameters) {
      this(functionName, alias, parameters, alias != null, null);
   }

   public SqlFormulaColumn(String functionName, String alias, SqlCollection<SqlExpression> parameters, SqlOverClause overClause) {
      this(functionName, alias, parameters, alias != null, overClause);
   }

   public SqlFormulaColumn(String functionName, String alias, SqlCollection<SqlExpression> parameters, boolean hasAlias, SqlOverClause overClause) {
      // No table or value expression goes to the base column; hasAlias may differ from alias !=
      // null, which clone relies on to keep the flag.
      super(null, functionName, alias, hasAlias, null);
      this.parameters = parameters;
      this.overClause = overClause;
   }

   /**
    * The default name of a call, such as MAX(SALARY) or COUNT(*).
    */
   public static String buildName(String functionName, SqlCollection<SqlExpression> parameters) {
      StringBuilder name = new StringBuilder(functionName).append('(');
      // A null argument list yields empty parentheses, so buildName("NOW", null) gives NOW().
      for (int i = 0; parameters != null && i < parameters.size(); i++) {
         SqlExpression parameter = parameters.get(i);
         name.append(i > 0 ? ", " : "");
         // A column argument contributes its alias; for a nested call that is its own built name,
         // giving e.g. MAX(SUM(X)).
         if (parameter instanceof SqlColumn) {
            name.append(((SqlColumn)parameter).getAlias());
         } else if (parameter instanceof SqlValueExpression && ((SqlValueExpression)parameter).isParameter()) {
            name.append(((SqlValueExpression)parameter).getParameterName());
         } else if (parameter != null && parameter.isEvaluatable()) {
            name.append(parameter.evaluate().getValueAsString("NULL"));
         }
      }
      return name.append(')').toString();
   }

   /**
    * The alias, or the default name of the call when there is none.
    */
   @Override
   public String getAlias() {
      // The name is rebuilt on each call, so it follows later changes to the argument collection.
      return alias != null ? alias : buildName(getColumnName(), parameters);
   }

   public SqlCollection<SqlExpression> getParameters() {
      return parameters;
   }

   public SqlOverClause getOverClause() {
      return overClause;
   }

   @Override
   protected Object[] parts() {
      return join(super.parts(), parameters, overClause);
   }

   @Override
   public Object clone() {
      // hasAlias() is passed on rather than recomputed, keeping a flag that differed from alias !=
      // null.
      return withMetadata(new SqlFormulaColumn(getColumnName(), alias, copy(parameters), hasAlias(), copy(overClause)));
   }
}
