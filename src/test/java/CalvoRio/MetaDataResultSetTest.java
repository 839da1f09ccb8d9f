/*
 * Checks that MetaDataResultSet starts with no columns and, after initMetaData(TABLE_COLUMNS),
 * exposes six with JDBC's one-based indexes and case-insensitive name lookup, yet has no rows;
 * reads, unknown names and moving back raise SQLException, and updates raise
 * SQLFeatureNotSupportedException.
 */
package CalvoRio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Types;

import org.junit.jupiter.api.Test;

/**
 * The empty JDBC result that carries only a metadata layout: read as JDBC reads one.
 */
class MetaDataResultSetTest {
   @Test
   void layoutIsReadLikeJdbcAndThereAreNoRows() throws Exception {
      MetaDataResultSet rs = new MetaDataResultSet(null);
      // Before initMetaData there are no columns.
      assertEquals(0, rs.getMetaData().getColumnCount());
      rs.initMetaData(MetaDataResultSet.TABLE_COLUMNS);
      ResultSetMetaData md = rs.getMetaData();
      assertEquals(6, md.getColumnCount());
      assertEquals("TABLE_NAME", md.getColumnName(3));
      assertEquals(Types.SMALLINT, md.getColumnType(5));
      // Lookup ignores case and returns the same one-based index the metadata uses.
      assertEquals(3, rs.findColumn("table_name"));
      // Seven is past the six columns.
      assertThrows(SQLException.class, () -> md.getColumnName(7));
      assertFalse(rs.next());
      // There is no current row, so reading a value fails.
      assertThrows(SQLException.class, () -> rs.getString("TABLE_NAME"));
      assertThrows(SQLException.class, () -> rs.findColumn("REMARKS"));
      assertThrows(SQLFeatureNotSupportedException.class, () -> rs.updateString(1, "x"));
      assertThrows(SQLException.class, () -> rs.previous());
   }
}
