package CalvoRio;

import java.util.HashMap;

/**
 * A procedure's output row that may carry its parameters as one map, whose names are then the
 * result's columns.
 */
public interface ParamMapHolder {
   default boolean hasMap() {
      return false;
   }

   default HashMap getMap() {
      return null;
   }
}
