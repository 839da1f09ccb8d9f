/*
 * Records a PIVOT or UNPIVOT applied to a table as immutable references. Equality and hashing
 * compare the IN list element by element, because parts() hands the raw array to Arrays.deepEquals
 * and deepHashCode.
 */
package cdata.sql;

/**
 * PIVOT (valueColumn FOR pivotColumn IN (columnList)) [AS sourceAlias] or UNPIVOT (...) after a
 * table.
 */
public class SqlPIVOT extends SqlNode {
   private final PIVOTType type;
   private final SqlColumn valueColumn;
   private final SqlColumn pivotColumn;
   private final SqlExpression[] columnList;
   private final String sourceAlias;

   /**
    * sourceAlias is the alias written after the PIVOT clause.
    */
   public SqlPIVOT(PIVOTType type, SqlColumn valueColumn, SqlColumn pivotColumn, SqlExpression[] columnList, String sourceAlias) {
      this.type = type;
      this.valueColumn = valueColumn;
      this.pivotColumn = pivotColumn;
      this.columnList = columnList;
      this.sourceAlias = sourceAlias;
   }

   public PIVOTType getType() {
      return type;
   }

   public SqlColumn getValueColumn() {
      return valueColumn;
   }

   public SqlColumn getPivotColumn() {
      return pivotColumn;
   }

   public SqlExpression[] getColumnList() {
      // Returns the stored array itself, so changes made through it alter this node and its
      // equality.
      return columnList;
   }

   public String getSourceAlias() {
      return sourceAlias;
   }

   @Override
   protected Object[] parts() {
      return new Object[] {type, valueColumn, pivotColumn, columnList, sourceAlias};
   }

   @Override
   public Object clone() {
      // copy clones each element of the SqlExpression array into a new array, so the clone shares
      // no expressions with this node.
      return new SqlPIVOT(type, copy(valueColumn), copy(pivotColumn), copy(columnList), sourceAlias);
   }
}
