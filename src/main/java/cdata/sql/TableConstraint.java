package cdata.sql;

/**
 * A table constraint: PRIMARY KEY (columns), UNIQUE (columns) or CHECK (condition).
 */
public class TableConstraint extends SqlNode {
   public enum ConstraintType {
      PRIMARY_KEY,
      UNIQUE,
      CHECK
   }

   private final ConstraintType constraintType;
   private final SqlCollection<SqlColumn> columns;
   private final SqlExpression check;

   public TableConstraint(ConstraintType constraintType, SqlCollection<SqlColumn> columns, SqlExpression check) {
      this.constraintType = constraintType;
      this.columns = columns;
      this.check = check;
   }

   public ConstraintType getConstraintType() {
      return constraintType;
   }

   /**
    * The key columns; empty for CHECK.
    */
   public SqlCollection<SqlColumn> getColumns() {
      return columns;
   }

   /**
    * The condition of CHECK; null otherwise.
    */
   public SqlExpression getCheck() {
      return check;
   }

   @Override
   protected Object[] parts() {
      return new Object[] {constraintType, columns, check};
   }

   @Override
   public Object clone() {
      return new TableConstraint(constraintType, copy(columns), copy(check));
   }
}
