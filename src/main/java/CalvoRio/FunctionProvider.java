package CalvoRio;

/**
 * A named group of functions the driver offers together, such as the time and date functions;
 * each ProviderFunction knows the group it belongs to.
 */
public class FunctionProvider {
   private final String name;

   public FunctionProvider(String name) {
      this.name = name;
   }

   public String getName() {
      return name;
   }
}
