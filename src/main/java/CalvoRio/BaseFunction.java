package CalvoRio;

/**
 * FunctionBase under the name some functions extend.
 */
public abstract class BaseFunction extends FunctionBase {
   protected BaseFunction(String name, int returnType, int minArgs, int maxArgs) {
      super(name, returnType, minArgs, maxArgs);
   }
}
