package CalvoRio;

/**
 * The message templates and their format under the name some callers use.
 */
public class ProviderMessages extends MessageFormatter {
   private ProviderMessages() {
   }
}
