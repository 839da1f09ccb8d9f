package CalvoRio;

import java.util.Map;

/**
 * Put and get on the untyped tables older code keeps.
 */
final class MapUtils {
  private MapUtils() {
  }

  @SuppressWarnings({ "unchecked", "rawtypes" })
  public static void put(Map map, Object key, Object value) {
    map.put(key, value);
  }

  @SuppressWarnings("rawtypes")
  public static Object get(Map map, Object key) {
    return map.get(key);
  }
}
