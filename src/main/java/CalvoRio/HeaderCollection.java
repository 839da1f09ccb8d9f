package CalvoRio;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

/**
 * HTTP headers in the order first seen. A name may carry several values; names are matched
 * without regard to case, and keep the spelling they were first added with.
 */
public class HeaderCollection {
   private final Map<String, List<String>> values = new LinkedHashMap<>();
   private final Map<String, String> names = new LinkedHashMap<>();

   public void add(String name, String value) {
      String key = name.toLowerCase(Locale.ROOT);
      names.putIfAbsent(key, name);
      values.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
   }

   public void clear() {
      values.clear();
      names.clear();
   }

   /** The values of name joined with ", " as HTTP folds them, or null when it is not present. */
   public String get(String name) {
      List<String> v = values.get(name.toLowerCase(Locale.ROOT));
      return v == null ? null : String.join(", ", v);
   }

   public Vector getNames() {
      return new Vector(names.values());
   }
}
