/*
 * Gathers rows into a ChildNodeList cell, reported to SQL as VARCHAR. createCell makes a new empty
 * list when the row buffer has no value at idx, and otherwise reuses the value already stored
 * there. applyRow adds each non-null row to that list, passing the table's options and the query
 * context, and returns the same cell either way.
 */
package CalvoRio;

import cdata.sql.ColumnInfo;

import java.sql.Types;

/**
 * Column whose cells collect the rows into a {@link ChildNodeList}.
 */
public class ChildNodeColumn extends ColumnBase
{
   public ChildNodeColumn(TableModel table, ColumnInfo ci, QueryContext context)
   {
      super(table, ci, context);
   }

   @Override
   protected CellValue createCell(RowBuffer rb, int idx, boolean computed) {
      // An index at or past the buffer's size means no cell exists yet; a stored value is cast to
      // CellValue.
      return rb.size()<=idx
         ? ((CellValue)(new ChildNodeList()))
         : (CellValue) rb.getValue(idx);
   }

   @Override
   public int getSqlType()
   {
      return Types.VARCHAR;
   }

   @Override
   protected NodeValue applyRow(CellValue cell, NodeValue current)
      throws Exception
   {
      // Exit if row is null.
      if (current.isNull())
      {
         // Null rows leave the list unchanged.
         return cell;
      }
      ((ChildNodeList)cell).addRow(
            current,getTable().getOptions(),
            getContext());

      return cell;
   }
}
