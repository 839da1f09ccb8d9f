package CalvoRio;

/**
 * The schema a script source's tables are listed under.
 */
public class SchemaDescriptor {
   private final String name;

   private SchemaDescriptor(String name) {
      this.name = name;
   }

   public static SchemaDescriptor forName(String name) {
      return new SchemaDescriptor(name);
   }

   public String getName() {
      return this.name;
   }
}
