package CalvoRio;

import static org.junit.jupiter.api.Assertions.*;

import cdata.sql.FunctionEvaluationContext;
import cdata.sql.IFunction;
import java.util.Hashtable;
import org.junit.jupiter.api.Test;

/**
 * The engine functions as ExecModel registers them on a connection, found through the
 * connection's resolver and evaluated with the engine's arguments.
 */
class EngineFunctionsTest {
   private static final ConnectionSettings CONNECTION = new CsvConnectionOptions(new Hashtable<Object, Object>(), null);

   static {
      CONNECTION.registerFunction(new ConcatFunction());
   }

   private static Object call(String name, Object... args) throws Exception {
      IFunction function = CONNECTION.getFunctionResolver(null).lookup(name, 1, null);
      return function.evaluate(null, args);
   }

   @Test
   void concatConvertsNullToEmptyText() throws Exception {
      assertEquals("a1b", call("concat", "a", null, 1, "b"));
   }
}
