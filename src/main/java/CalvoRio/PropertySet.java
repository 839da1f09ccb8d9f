package CalvoRio;

/**
 * Values read and written by name, as a row offers them to readers that go by column name.
 */
public interface PropertySet {
   Object get(String name) throws EvaluationException;

   void put(String name, Object value);
}
