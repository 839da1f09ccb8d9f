/*
 * Adds a window function's IGNORE NULLS or RESPECT NULLS choice to a formula column. The builder
 * writes the policy, with its underscore turned into a space, between the call's closing
 * parenthesis and OVER, as in f(x) IGNORE NULLS OVER (...).
 */
package cdata.sql;

/**
 * A window function call that says how it treats NULLs: f(...) IGNORE NULLS | RESPECT NULLS OVER (...).
 */
public class SqlAnalyticFormulaColumn extends SqlFormulaColumn {
   public enum NullPolicy {
      IGNORE_NULLS,
      RESPECT_NULLS
   }

   /**
    * Null means no policy was written, and the builder then writes none.
    */
   private final NullPolicy nullPolicy;

   public SqlAnalyticFormulaColumn(String functionName, String alias, SqlCollection<SqlExpression> parameters, boolean hasAlias, SqlOverClause overClause, NullPolicy nullPolicy) {
      super(functionName, alias, parameters, hasAlias, overClause);
      this.nullPolicy = nullPolicy;
   }

   public NullPolicy getNullPolicy() {
      return nullPolicy;
   }

   @Override
   protected Object[] parts() {
      // Appended after the parent's parts, so anything walking parts(), such as SqlColumn.accept,
      // reaches the policy as well.
      return join(super.parts(), nullPolicy);
   }

   @Override
   public Object clone() {
      // Parameters and over clause are passed through copy(); withMetadata then gives the new
      // column this one's metadata.
      return withMetadata(new SqlAnalyticFormulaColumn(getColumnName(), alias, copy(getParameters()), hasAlias(), copy(getOverClause()), nullPolicy));
   }
}
