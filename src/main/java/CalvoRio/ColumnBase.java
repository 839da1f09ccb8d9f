package CalvoRio;

import cdata.sql.ColumnInfo;

/**
 * The evaluation state of a column whose cell in the output row gathers the source rows of a
 * group: createCell gives the cell at the column's index, applyRow adds one source row to it.
 */
public abstract class ColumnBase {
   private final TableModel table;
   private final QueryContext context;

   protected ColumnBase(TableModel table, ColumnInfo definition, QueryContext context) {
      this.table = table;
      this.context = context;
   }

   public TableModel getTable() {
      return table;
   }

   public QueryContext getContext() {
      return context;
   }

   protected abstract CellValue createCell(RowBuffer buffer, int index, boolean computed);

   public abstract int getSqlType();

   protected abstract NodeValue applyRow(CellValue cell, NodeValue current) throws Exception;
}
