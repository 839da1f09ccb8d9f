package CalvoRio;

/**
 * The DER reading calls the X.500 name rows and attributes use; BinaryReader is the reader.
 */
interface DataReader {
  void readListStart();

  boolean hasMoreItems();

  void readListEnd();

  void beginSequence();

  void endSequence();

  String readOid();

  byte[] readRawElement();
}
