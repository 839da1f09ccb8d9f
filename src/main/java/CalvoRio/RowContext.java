package CalvoRio;

/**
 * The row context of a MySQL-protocol session, held by its SessionConfig.
 */
class RowContext {
}
