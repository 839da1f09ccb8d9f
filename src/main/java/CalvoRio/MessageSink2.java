/*
 * Callback interface for writing values to a sink: each method takes a different mix of numbers,
 * sizes, names and strings, ranging from name-value pairs to column entries with flag arrays and
 * byte blobs, and writeText takes plain text.
 */
package CalvoRio;

public interface MessageSink2
{
  public void writeNamedValue(int value, String text);

  public void writeTypedValue(String value, int size, String key);

  public void writeIndexedName(int size, String name);

  public void writeIndexedLabel(int value, String label);

  public void writeNamedIndex(String key, int value);

  public void writeIndexedPair(int size, String label, String value);

  public void writeColumnEntry(String type, int size, String format,
    int precision, String value, int flags[]);

  public void writeShortEntry(String value, int size, String name,
    int mode, String type);

  public void writeSizedEntry(String value, int type, String name,
    int format, String dataType, int flags, int defaultValue);

  public void writeBlobEntry(byte value[], String name, String unused1,
    String unused2, boolean unused3[]);

  public void writeText(String input);
}
