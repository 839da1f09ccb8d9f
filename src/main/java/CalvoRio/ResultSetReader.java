package CalvoRio;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a JDBC result by column name, ignoring case. Drivers differ in the columns their metadata
 * results hold, so a column the result lacks reads as null, 0 or false instead of failing, and the
 * OrDefault getters give their default for a missing column or an SQL NULL. close closes the result
 * and, when one was given, the statement that produced it.
 */
public class ResultSetReader {
   private final Statement statement;
   private final ResultSet resultSet;
   private final List<String> columnNames = new ArrayList<>();

   public ResultSetReader(ResultSet resultSet) throws Exception {
      this(null, resultSet);
   }

   public ResultSetReader(Statement statement, ResultSet resultSet) throws Exception {
      this.statement = statement;
      this.resultSet = resultSet;
      ResultSetMetaData meta = resultSet.getMetaData();
      for (int i = 1; i <= meta.getColumnCount(); i++) {
         this.columnNames.add(meta.getColumnLabel(i));
      }
   }

   public List<String> getColumnNames() {
      return this.columnNames;
   }

   public boolean next() throws Exception {
      return this.resultSet.next();
   }

   public void close() throws Exception {
      try {
         this.resultSet.close();
      } finally {
         if (this.statement != null) {
            this.statement.close();
         }
      }
   }

   public String getString(String name) throws Exception {
      Object value = getValue(name);
      return value == null ? null : value.toString();
   }

   public String getStringOrDefault(String name, String defaultValue) throws Exception {
      String value = getString(name);
      return value == null ? defaultValue : value;
   }

   public int getInt(String name) throws Exception {
      return getIntOrDefault(name, 0);
   }

   public int getIntOrDefault(String name, int defaultValue) throws Exception {
      Object value = getValue(name);
      if (value instanceof Number) {
         return ((Number) value).intValue();
      }
      return value == null ? defaultValue : StringUtils.toInt(value.toString().trim(), defaultValue);
   }

   public short getShort(String name) throws Exception {
      return (short) getInt(name);
   }

   public boolean getBoolean(String name) throws Exception {
      Object value = getValue(name);
      if (value instanceof Boolean) {
         return (Boolean) value;
      }
      if (value instanceof Number) {
         return ((Number) value).intValue() != 0;
      }
      return value != null && StringUtils.toBoolean(value.toString(), false);
   }

   private Object getValue(String name) throws Exception {
      for (int i = 0; i < this.columnNames.size(); i++) {
         if (StringUtils.equalsIgnoreCase(this.columnNames.get(i), name)) {
            return this.resultSet.getObject(i + 1);
         }
      }
      return null;
   }
}
