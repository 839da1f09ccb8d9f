package CalvoRio;

/**
 * What a transfer of rows into a table reports: the rows written, and the error that stopped it.
 */
public class TransferResult {
   public int affectedCount;
   public Exception error;

   /**
    * Adds the rows of a part of the transfer (a row or a batch).
    */
   public void add(TransferResult part) {
      this.affectedCount += part.affectedCount;
   }
}
