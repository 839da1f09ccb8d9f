package CalvoRio;

/**
 * A query on the source's metadata: the data access answers it.
 */
public class MetaQueryStatement extends StatementBase {
}
