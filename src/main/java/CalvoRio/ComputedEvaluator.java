/*
 * Evaluates a computed select-list column row by row. evaluate checks the context's per-row store
 * first; otherwise valueOf walks the expression tree, reading table columns from the source row by
 * position and running arithmetic and client-side functions over the values beneath them. Each
 * result is stored back in the context, so later calls for the same row return it without
 * recomputing.
 */
package CalvoRio;

import cdata.sql.ColumnInfo;
import cdata.sql.ErrorSource;
import cdata.sql.IFunction;
import cdata.sql.IResultSet;
import cdata.sql.SqlColumn;
import cdata.sql.SqlExpression;
import cdata.sql.SqlFormulaColumn;
import cdata.sql.SqlOperationColumn;
import cdata.sql.SqlOperationExpression;
import cdata.sql.SqlValue;
import cdata.sql.SqlValueExpression;

/**
 * Computes a column in the engine from the source's current row: constants as written, table
 * columns read by name, arithmetic and concatenation, and client-side functions over such values.
 * The value is kept until the context's row state is cleared.
 */
public class ComputedEvaluator extends ColumnEvaluator {
   public ComputedEvaluator(SqlColumn column) {
      super(column);
   }

   @Override
   public Object evaluate(EvaluationContext ctx, IResultSet source) throws Exception {
      if (ctx.hasRowValue(this)) {
         return ctx.getRowValue(this);
      }
      Object value = valueOf(this.column, ctx, source);
      ctx.setRowValue(this, value);
      return value;
   }

   private static Object valueOf(SqlExpression expression, EvaluationContext ctx, IResultSet source) throws Exception {
      // Constants are tested first, so a constant operand never looks up a source column.
      if (expression.isEvaluatable()) {
         return valueOf(expression.evaluate(true));
      }
      if (expression instanceof SqlOperationColumn) {
         return valueOf(((SqlOperationColumn) expression).getExpr(), ctx, source);
      }
      if (expression instanceof SqlOperationExpression) {
         SqlOperationExpression operation = (SqlOperationExpression) expression;
         // Each side is computed to a plain value and wrapped again as a literal, so the library's
         // own operator rules apply; a column holding 2 plus the constant 3 becomes the literal
         // expression 2 + 3 before it is evaluated.
         return valueOf(new SqlOperationExpression(operation.getOperator(), literal(valueOf(operation.getLeft(), ctx, source)),
               literal(valueOf(operation.getRight(), ctx, source))).evaluate());
      }
      if (expression instanceof SqlFormulaColumn) {
         SqlFormulaColumn formula = (SqlFormulaColumn) expression;
         IFunction function = ctx.getFunction(formula);
         // A function the context cannot find, or one that only the server can run, ends the
         // evaluation with an error.
         if (function == null || function.isServerSideFunction()) {
            throw ErrorFactory.create(ErrorSource.CORE, "The function '{0}' cannot be evaluated by the engine.", formula.getColumnName());
         }
         Object[] args = new Object[formula.getParameters() == null ? 0 : formula.getParameters().size()];
         for (int i = 0; i < args.length; i++) {
            args[i] = valueOf(formula.getParameters().get(i), ctx, source);
         }
         // The context's connection must be a ConnectionSettings, since it supplies the function
         // context.
         return function.evaluate(((ConnectionSettings) ctx.getConnection()).getFunctionContext(), args);
      }
      // This test comes after the formula and operation tests, which also match SqlColumn, so only
      // plain columns are read by name.
      if (expression instanceof SqlColumn) {
         return source.getValue(indexIn(source, ((SqlColumn) expression).getColumnName()));
      }
      throw ErrorFactory.create(ErrorSource.CORE, "The expression '{0}' cannot be evaluated by the engine.", expression);
   }

   private static Object valueOf(SqlValue value) {
      // A SQL NULL and a missing value both give Java null.
      return value == null || value.isNull() ? null : value.getOriginalValue();
   }

   private static SqlValueExpression literal(Object value) {
      return new SqlValueExpression(new SqlValue(InterpretedStrategy.typeOf(value), value, SqlValue.DEFAULTDATETIMEFORMATS));
   }

   /**
    * The position of the named source column, by alias then name, ignoring case.
    */
   private static int indexIn(IResultSet source, String name) throws Exception {
      ColumnInfo[] columns = source.getMetadata();
      for (int i = 0; columns != null && i < columns.length; i++) {
         // For each column the alias is tried before the name, and the first match wins; null
         // metadata entries are skipped, and no match throws.
         if (columns[i] != null && (name.equalsIgnoreCase(columns[i].getColumnAlias()) || name.equalsIgnoreCase(columns[i].getColumnName()))) {
            return i;
         }
      }
      throw ErrorFactory.create(ErrorSource.CORE, "The column '{0}' was not found.", name);
   }
}
