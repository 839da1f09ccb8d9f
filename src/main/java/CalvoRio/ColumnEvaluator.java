package CalvoRio;

import cdata.sql.IResultSet;
import cdata.sql.ResultDataType;
import cdata.sql.SqlColumn;

/**
 * The evaluator of one select-list column the engine computes instead of the source: its name,
 * its result type and its value over the source's current row.
 */
public abstract class ColumnEvaluator {
   protected final SqlColumn column;

   public ColumnEvaluator(SqlColumn column) {
      this.column = column;
   }

   /**
    * The column as the engine names it in messages: its alias, else its name.
    */
   public ColumnRef getColumn(EvaluationContext ctx) {
      return new GeneralColumnNode(this.column.getAlias() != null ? this.column.getAlias() : this.column.getColumnName(), this.column.getTable());
   }

   public ResultDataType getResultType(EvaluationContext ctx) throws Exception {
      return new ColumnTypeResolver().resolve(this.column, ctx);
   }

   public abstract Object evaluate(EvaluationContext ctx, IResultSet source) throws Exception;
}
