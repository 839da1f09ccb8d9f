package CalvoRio;

/**
 * Maps strings.
 */
public interface StringMapper
{
   /**
    * Maps the given string.
    *
    * @param key key being processed.
    * @param source original string.
    * @return mapped string.
    */
   public String map(String key, String source);
}
