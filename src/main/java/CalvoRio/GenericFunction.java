package CalvoRio;

import cdata.sql.FunctionEvaluationContext;

/**
 * A function the data source evaluates: a name listed in the ServerSideFunctions option, or any
 * name the resolve option hands to the source. The engine only sends it along.
 */
public class GenericFunction extends FunctionBase {
   private final boolean aggregate;

   public GenericFunction(String name, int returnType, int minArgs, int maxArgs) {
      this(name, returnType, minArgs, maxArgs, false);
   }

   public GenericFunction(String name, int returnType, int minArgs, int maxArgs, boolean aggregate) {
      super(name, returnType, minArgs, maxArgs);
      this.aggregate = aggregate;
   }

   @Override
   public boolean isAggregateFunction() {
      return aggregate;
   }

   @Override
   public boolean isServerSideFunction() {
      return true;
   }

   @Override
   public Object evaluate(FunctionEvaluationContext context, Object[] args) throws Exception {
      throw FunctionErrors.create("Function", "The function '{0}' must be evaluated by the data source.", new Object[] { getName() });
   }
}
