package CalvoRio;

import java.util.HashMap;
import java.util.Vector;

/** The values of one row under another name: see RowValues. */
public class RecordValues extends RowValues {
  public RecordValues(boolean caseSensitive, HashMap columnIndexes, Vector values, Object source) {
    super(caseSensitive, columnIndexes, values, source);
  }
}
