/*
 * Gives out a fresh default SettingsHolder on every create call; it is never instantiated itself.
 */
package CalvoRio;

/**
 * Makes the default SettingsHolder.
 */
public final class SettingsFactory {
   private SettingsFactory() {
   }

   public static SettingsHolder create() {
      return new SettingsHolder();
   }
}
