/*
 * Checks how FunctionExpressionEvaluator folds a one-argument function applied to a string
 * literal, with settings that list UPPER and MYFN as server-side functions.
 */
package CalvoRio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import cdata.sql.DbOptions;
import cdata.sql.SqlExpression;
import cdata.sql.SqlFormulaColumn;
import cdata.sql.SqlValueExpression;
import cdata.sql.SqlValueType;

import java.util.Hashtable;

import org.junit.jupiter.api.Test;

class FunctionExpressionEvaluatorTest {
   private final ConnectionSettings settings = new CsvConnectionOptions(new Hashtable(), null);

   FunctionExpressionEvaluatorTest() {
      settings.getDbOptions().config(DbOptions.ServerSideFunctions, new String[] { "UPPER", "MYFN" });
   }

   /**
    * Wraps the value in a STRING literal and returns whatever expression the evaluator produces
    * for it.
    */
   private SqlExpression fold(String function, String value) throws Exception {
      return new FunctionExpressionEvaluator(0, function, settings)
            .evaluate(new SqlValueExpression(SqlValueType.STRING, value));
   }

   @Test
   void foldsAFunctionOfALiteral() throws Exception {
      // UPPER is evaluated to a literal even though it is listed as server-side.
      assertEquals("ABC", fold("UPPER", "abc").evaluate().getValueAsString(""));
      assertEquals("a\\\"b", fold("JSON_ESCAPE", "a\"b").evaluate().getValueAsString(""));
      // MYFN comes back unevaluated, as a formula column that keeps its name and the literal
      // argument.
      SqlFormulaColumn call = (SqlFormulaColumn) fold("MYFN", "abc");
      assertEquals("MYFN abc", call.getColumnName() + " " + call.getParameters().get(0).evaluate().getValueAsString(""));
      // An empty name gives no function.
      assertFalse(new FunctionExpressionEvaluator(0, "", settings).hasFunction());
      // A name that is neither known nor listed as server-side fails.
      assertThrows(Exception.class, () -> fold("NOSUCHFN", "abc"));
   }
}
