package CalvoRio;

import cdata.sql.ColumnInfo;
import cdata.sql.SqlColumn;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * An in-memory table: its columns in order and its rows, each a Vector of values by column
 * position. Columns are found by name ignoring case; a row added before a column was added is
 * shorter than the column list and reads null there.
 */
public class BulkTable implements TableDescriptor {
   private final String name;
   private final List<ColumnInfo> columns = new ArrayList<ColumnInfo>();
   private final List<Vector> rows = new ArrayList<Vector>();

   public BulkTable(String name) {
      this.name = name;
   }

   public String getName() {
      return name;
   }

   /**
    * Adds a text column of this name unless the table has one.
    */
   public void addColumn(String column) {
      if (getColumnIndex(column) < 0) {
         columns.add(new ColumnInfo(columns.size(), name, null, column, null, Types.VARCHAR, 0));
      }
   }

   /**
    * Adds the column unless the table has one of its name.
    */
   public void addColumn(ColumnInfo column) {
      if (getColumnIndex(column.getColumnName()) < 0) {
         columns.add(column);
      }
   }

   /**
    * Adds a text column of the column's name unless the table has one.
    */
   @Override
   public void addColumn(SqlColumn column) {
      addColumn(column.getColumnName());
   }

   public int getColumnCount() {
      return columns.size();
   }

   /**
    * The position of the named column, or -1.
    */
   public int getColumnIndex(String column) {
      for (int i = 0; i < columns.size(); i++) {
         if (columns.get(i).getColumnName().equalsIgnoreCase(column)) {
            return i;
         }
      }
      return -1;
   }

   /**
    * The columns, or null while the table has none.
    */
   public ColumnInfo[] getColumnDefinitions() {
      return columns.isEmpty() ? null : columns.toArray(new ColumnInfo[columns.size()]);
   }

   public void addRow(Vector row) {
      rows.add(row);
   }

   public List<Vector> getRows() {
      return rows;
   }

   /**
    * Removes every row; the columns stay.
    */
   public void clear() {
      rows.clear();
   }
}
