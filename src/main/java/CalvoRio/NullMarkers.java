package CalvoRio;

/**
 * The text that stands for SQL NULL in rows held as strings, so a null is told apart from an
 * empty value.
 */
public final class NullMarkers {
   public static final String NULL_VALUE = "\u0000NULL\u0000";

   private NullMarkers() {
   }
}
