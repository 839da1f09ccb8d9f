package CalvoRio;

/**
 * A value registered with a data source under a name; its connections read it as the connection
 * property of that name.
 */
public class DataValue {
   private final Object value;

   public DataValue(Object value) {
      this.value = value;
   }

   public Object getValue() {
      return value;
   }
}
