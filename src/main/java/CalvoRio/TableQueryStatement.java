package CalvoRio;

/**
 * A SELECT on one of the driver's sys_ tables, parsed without the source's dialect; the data access answers it.
 */
public class TableQueryStatement extends StatementBase {
}
