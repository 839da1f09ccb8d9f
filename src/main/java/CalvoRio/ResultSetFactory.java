package CalvoRio;

import cdata.sql.ColumnInfo;
import cdata.sql.INextPageWatcher;
import cdata.sql.IResultSet;

import java.math.BigDecimal;
import java.sql.Types;
import java.util.List;
import java.util.Vector;

/**
 * Result sets a data access builds from values it holds rather than from a driver, such as the
 * sys_datatypes listing.
 */
public class ResultSetFactory {
   /**
    * The columns of a sys_datatypes row, in the order of TypeInfo's fields.
    */
   public static final ColumnInfo[] DATA_TYPE_COLUMNS = {
      new ColumnInfo("TypeName", Types.VARCHAR, 0),
      new ColumnInfo("DataType", Types.INTEGER, 0),
      new ColumnInfo("ColumnSize", Types.INTEGER, 0),
      new ColumnInfo("CreateFormat", Types.VARCHAR, 0),
      new ColumnInfo("CreateParams", Types.VARCHAR, 0),
      new ColumnInfo("LocalTypeName", Types.VARCHAR, 0),
      new ColumnInfo("FixedSize", Types.BOOLEAN, 0),
      new ColumnInfo("FixedPrecision", Types.BOOLEAN, 0),
      new ColumnInfo("MaximumScale", Types.VARCHAR, 0),
      new ColumnInfo("MinimumScale", Types.VARCHAR, 0) };

   /**
    * A result over rows, each a list of values in column order.
    */
   public static IResultSet create(ColumnInfo[] columns, Vector rows, int resultOptions) {
      return new RowsResultSet(columns, rows);
   }

   /**
    * Reads a list of rows with a cursor that starts before the first row. getValue with a type
    * converts the held value to that java.sql.Types code.
    */
   static class RowsResultSet implements IResultSet {
      private final ColumnInfo[] columns;
      private final List rows;
      private int position = -1;

      RowsResultSet(ColumnInfo[] columns, List rows) {
         this.columns = columns;
         this.rows = rows;
      }

      @Override
      public boolean next() {
         if (this.position < this.rows.size()) {
            this.position++;
         }
         return this.position < this.rows.size();
      }

      @Override
      public boolean previous() {
         if (this.position >= 0) {
            this.position--;
         }
         return this.position >= 0;
      }

      @Override
      public boolean absolute(int row) {
         this.position = Math.max(-1, Math.min(row, this.rows.size()));
         return this.position >= 0 && this.position < this.rows.size();
      }

      @Override
      public void close() {
      }

      @Override
      public ColumnInfo[] getMetadata() {
         return this.columns;
      }

      @Override
      public Object getValue(int column) throws Exception {
         if (this.position < 0 || this.position >= this.rows.size()) {
            throw new CacheMissException("ResultSet", "There is no current row.");
         }
         return ((List) this.rows.get(this.position)).get(column);
      }

      @Override
      public Object getValue(int column, int targetType) throws Exception {
         Object value = getValue(column);
         if (value == null) {
            return null;
         }
         switch (targetType) {
         case Types.CHAR:
         case Types.VARCHAR:
         case Types.LONGVARCHAR:
            return value.toString();
         case Types.INTEGER:
            return value instanceof Number ? ((Number) value).intValue() : Integer.valueOf(value.toString().trim());
         case Types.BIGINT:
            return value instanceof Number ? ((Number) value).longValue() : Long.valueOf(value.toString().trim());
         case Types.SMALLINT:
         case Types.TINYINT:
            return value instanceof Number ? ((Number) value).shortValue() : Short.valueOf(value.toString().trim());
         case Types.DOUBLE:
            return value instanceof Number ? ((Number) value).doubleValue() : Double.valueOf(value.toString().trim());
         case Types.FLOAT:
         case Types.REAL:
            return value instanceof Number ? ((Number) value).floatValue() : Float.valueOf(value.toString().trim());
         case Types.DECIMAL:
         case Types.NUMERIC:
            return new BigDecimal(value.toString().trim());
         case Types.BIT:
         case Types.BOOLEAN:
            return value instanceof Boolean ? value : StringUtils.toBoolean(value.toString(), false);
         default:
            return value;
         }
      }

      @Override
      public int getColumnCount() {
         return this.columns.length;
      }

      @Override
      public int getRowsAffected() {
         return -1;
      }

      /**
       * The rows are all held, so there is no further page to watch for.
       */
      @Override
      public void addNextPageWatcher(INextPageWatcher watcher) {
      }
   }
}
