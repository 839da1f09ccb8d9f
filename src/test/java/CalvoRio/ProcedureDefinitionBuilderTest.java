/*
 * Checks the CREATE DEFINER procedure text built from a user, a name and parameter metadata, with
 * an empty body between BEGIN and END.
 */
package CalvoRio;

import static org.junit.jupiter.api.Assertions.*;

import cdata.sql.SpParameterInfo;
import java.sql.Types;
import org.junit.jupiter.api.Test;

class ProcedureDefinitionBuilderTest {
   private static SpParameterInfo parameter(String name, int paramType, int dataType, int size, int precision, int scale) {
      return new SpParameterInfo(0, null, null, null, "p", name, paramType, dataType, size, precision, scale, true, false, null, null, null);
   }

   @Test
   void writesDefinitionWithEmptyBody() {
      ProcedureDefinitionBuilder builder = new ProcedureDefinitionBuilder();
      builder.setUser("dev");
      builder.setProcedureName("p");
      // As the expected text shows, parameter types 1 and 5 print as IN, 4 as OUT and 2 as INOUT.
      // Size gives varchar(10), and precision and scale give decimal(10,2).
      builder.setParameters(new SpParameterInfo[] {
         parameter("a", 1, Types.INTEGER, 10, 10, 0),
         parameter("b", 4, Types.VARCHAR, 10, 0, 0),
         parameter("c", 2, Types.DECIMAL, 12, 10, 2),
         parameter("d", 5, Types.TIMESTAMP, 0, 0, 0)});
      assertEquals("CREATE DEFINER=`dev`@`localhost` PROCEDURE `p`(IN a int, OUT b varchar(10), INOUT c decimal(10,2), IN d datetime)"
         + "\r\n\tREADS SQL DATA\r\nBEGIN\r\nEND", builder.buildDefinition());
   }
}
