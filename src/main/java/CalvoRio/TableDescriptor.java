package CalvoRio;

import cdata.sql.SqlColumn;

import java.util.Vector;

/**
 * A table of the provider's local schema as an INSERT writes it: its columns by name and
 * position, and its rows, each a Vector of values by column position. BulkTable is one.
 */
public interface TableDescriptor {
   /**
    * Adds a column of the column's name unless the table has one.
    */
   void addColumn(SqlColumn column);

   /**
    * The position of the named column ignoring case, or -1.
    */
   int getColumnIndex(String column);

   int getColumnCount();

   void addRow(Vector row);
}
