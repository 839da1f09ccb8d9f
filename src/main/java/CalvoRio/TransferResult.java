package CalvoRio;

/**
 * What a transfer of rows into a table reports.
 */
public class TransferResult {
}
