package CalvoRio;

/**
 * What a transfer of rows into a table reports.
 */
public class TransferResult {
   /**
    * The count of rows the transfer wrote.
    */
   public int affectedCount;
}
