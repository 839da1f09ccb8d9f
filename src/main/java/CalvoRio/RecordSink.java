package CalvoRio;

/**
 * Receives a filled RecordBuffer (BufferingOutputStream hands over its batches to one).
 */
interface RecordSink {
  void accept(RecordBuffer buffer) throws java.io.IOException;
}
