/*
 * Checks that PlanContext fetches a table's columns once and resolves names against them. "A"
 * finds column a, a name listed twice resolves to null, and a missing name also resolves to null.
 */
package CalvoRio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import cdata.sql.ColumnInfo;
import cdata.sql.SqlGeneralColumn;
import cdata.sql.SqlTable;

import java.sql.Types;
import java.util.Hashtable;

import org.junit.jupiter.api.Test;

class PlanContextTest {
   /**
    * JUnit makes a new instance for each test method, so the count starts at zero.
    */
   private int calls;

   @Test
   void oneMetadataCallServesTheTablesColumnsAndADuplicateIsAmbiguous() throws Exception {
      CsvConnectionOptions conn = new CsvConnectionOptions(new Hashtable(), null) {
         @Override
         public ColumnInfo[] getColumns(String catalog, String schema, String table) {
            calls++;
            return new ColumnInfo[] {new ColumnInfo(table, null, "a", null, Types.INTEGER, 0),
                  new ColumnInfo(table, null, "b", null, Types.VARCHAR, 0), new ColumnInfo(table, null, "b", null, Types.INTEGER, 0)};
         }
      };
      PlanContext plan = new PlanContext(conn, NullTracer.instance());
      SqlTable t = SqlTable.createBuilder("t").build();
      assertEquals(Types.INTEGER, plan.resolveColumn(new GeneralColumnNode(new SqlGeneralColumn(t, "A"), null, t)).getDataType());
      assertNull(plan.resolveColumn(new GeneralColumnNode(new SqlGeneralColumn(t, "b"), null, t)));
      assertNull(plan.resolveColumn(new GeneralColumnNode(new SqlGeneralColumn(t, "c"), null, t)));
      // All three lookups on t share the columns fetched by the first one.
      assertEquals(1, calls);
   }
}
