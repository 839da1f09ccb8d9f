package CalvoRio;

/**
 * RelativeDateFunction under the name some macros extend.
 */
public abstract class DateMacroFunction extends RelativeDateFunction {
   protected DateMacroFunction(ConnectionSettings settings) {
      super(settings);
   }
}
