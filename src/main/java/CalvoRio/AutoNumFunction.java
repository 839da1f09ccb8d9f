/*
 * AUTONUM([start]): numbers the rows of an evaluation, start (1 by default) for the first call and
 * one more for each call after it. Each evaluation context (one per query the engine runs) counts
 * on its own, so numbering starts again for every query.
 */
package CalvoRio;

import cdata.sql.FunctionEvaluationContext;

import java.sql.Types;
import java.util.Map;
import java.util.WeakHashMap;

public class AutoNumFunction extends FunctionBase {
   /**
    * The next number of each context; a context that is gone is dropped with its counter.
    */
   private final Map<FunctionEvaluationContext, long[]> counters = new WeakHashMap<FunctionEvaluationContext, long[]>();

   public AutoNumFunction() {
      super("AUTONUM", Types.BIGINT, 0, 1);
   }

   /**
    * The start is read on the first call of a context only.
    */
   @Override
   public Object evaluate(FunctionEvaluationContext context, Object[] args) throws Exception {
      checkArguments(args);
      synchronized (counters) {
         long[] next = counters.get(context);
         if (next == null) {
            next = new long[] {args.length > 0 ? converter.getValueAsLong(args[0], 1) : 1};
            counters.put(context, next);
         }
         return next[0]++;
      }
   }

   @Override
   public boolean isPreEvaluatable() {
      // Every call gives another number, so the value must not be computed ahead of the rows.
      return false;
   }
}
