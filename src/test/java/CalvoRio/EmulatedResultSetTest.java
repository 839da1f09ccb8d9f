/*
 * Checks EmulatedResultSet, which makes the requested number of rows with a value per column type
 * and row number. An INTEGER column gives the row number, and a VARCHAR column gives the column
 * name followed by that number. The cursor starts before the first row, can also move backward,
 * and values can be read as another SQL type.
 */
package CalvoRio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cdata.sql.ColumnInfo;

import java.sql.Types;

import org.junit.jupiter.api.Test;

/**
 * The stand-in rows EXPLAIN returns without ANALYZE.
 */
class EmulatedResultSetTest {
   @Test
   void makesTheAskedRowsWithAValuePerTypeAndRow() throws Exception {
      // Two columns and a row count of 2 give two rows.
      EmulatedResultSet rs = new EmulatedResultSet(new ColumnInfo[] {
         new ColumnInfo("age", Types.INTEGER, 0), new ColumnInfo("name", Types.VARCHAR, 0) }, 2);
      // Reading before the first next throws, since no row is current yet.
      assertThrows(Exception.class, () -> rs.getValue(0));
      assertTrue(rs.next());
      assertEquals(1, rs.getValue(0));
      assertEquals("name1", rs.getValue(1));
      assertTrue(rs.next());
      // The INTEGER value 2 of row 2 is read as VARCHAR and comes back as the text "2".
      assertEquals("2", rs.getValue(0, Types.VARCHAR));
      assertFalse(rs.next());
      // After the cursor moves past the end, previous goes back to the last row.
      assertTrue(rs.previous());
      assertEquals("name2", rs.getValue(1));
   }
}
