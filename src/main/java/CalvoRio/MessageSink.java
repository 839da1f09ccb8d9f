/*
 * Callback contract for leveled messages and per-table records, delivered either as text values or
 * as byte blobs.
 */
package CalvoRio;

public interface MessageSink {
  public void reportMessage(int level, String message);
  public void writeRecord(String catalog, String schema, String table, String value);
  public void writeBlobRecord(String catalog, String schema, String table, byte[] blob);	
}
