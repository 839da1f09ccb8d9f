package CalvoRio;

/**
 * The events of a writer engine: a message, the bytes of each record written, and an entry
 * (type, name, size, value, mode, modification time and attributes).
 */
public interface WriterCallback
{
  void onMessage(int code, String text);

  void onData(byte[] buffer);

  void onEntry(int type, String name, int size, String value, String mode, String modified, int attributes);
}
