package CalvoRio;

/**
 * One HTTP header: a name and its value.
 */
public class HeaderEntry {
   private final String name;
   private final String value;

   public HeaderEntry(String name, String value) {
      this.name = name;
      this.value = value;
   }

   public String getName() {
      return name;
   }

   public String getValue() {
      return value;
   }
}
