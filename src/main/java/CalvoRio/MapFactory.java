package CalvoRio;

import java.util.TreeMap;

/**
 * Builds the maps of function tables. Keys compare as written, so callers that want names found
 * in any case store and look them up in upper case.
 */
public final class MapFactory {
   private MapFactory() {
   }

   public static <V> TreeMap<String, V> createTreeMap() {
      return new TreeMap<String, V>();
   }
}
