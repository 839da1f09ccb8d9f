package CalvoRio;

/**
 * Resolves how many rows a batched write sends at once, from the connection's BatchSize
 * property.
 */
public class BatchSizeResolver {
   /**
    * The BatchSize property as an integer (0 is kept: no limit); the default when it is unset or
    * not an integer.
    */
   public static int resolve(PropertySource context, int defaultValue) {
      return StringUtil2.toInt(context.getConnectionProperty("BatchSize"), defaultValue);
   }
}
