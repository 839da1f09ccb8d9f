/*
 * Binds a function to the FunctionProvider given at construction; the final field keeps it for
 * getProvider.
 */
package CalvoRio;

/**
 * A function that belongs to a FunctionProvider's group.
 */
public abstract class ProviderFunction extends FunctionBase {
   private final FunctionProvider provider;

   /**
    * Name, return type and the two argument counts pass unchanged to FunctionBase; only the
    * provider is stored here.
    */
   protected ProviderFunction(FunctionProvider provider, String name, int returnType, int minArgs, int maxArgs) {
      super(name, returnType, minArgs, maxArgs);
      this.provider = provider;
   }

   public FunctionProvider getProvider() {
      return provider;
   }
}
