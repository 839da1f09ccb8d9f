/*
 * Keeps a parameter map and a sorted copy of its keys; size and get see no names until load has
 * run.
 */
package CalvoRio;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The names of a parameter map, in name order once loaded.
 */
public class ParamNameList {
   private final HashMap params;
   private final List<String> names = new ArrayList<String>();

   public ParamNameList(HashMap params) {
      this.params = params;
   }

   public void load() {
      // Clearing first lets load be called again after the map changes without repeating names.
      this.names.clear();
      for (Object name : this.params.keySet()) {
         this.names.add((String) name);
      }
      java.util.Collections.sort(this.names);
   }

   public int size() {
      return this.names.size();
   }

   public String get(int index) {
      return this.names.get(index);
   }
}
