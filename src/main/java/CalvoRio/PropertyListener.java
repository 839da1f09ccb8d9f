package CalvoRio;

/**
 * Told of each session variable a SessionProperties stores, with its lower-case name and the value
 * kept.
 */
public interface PropertyListener {
  void propertyChanged(String key, String value);
}
