package CalvoRio;

import java.util.TreeMap;

/**
 * Connection properties handed from one layer to another; names match ignoring case.
 */
class PropertyMap extends TreeMap<String, String> {
  public PropertyMap() {
    super(String.CASE_INSENSITIVE_ORDER);
  }
}
