package CalvoRio;

/**
 * The transaction state of a MySQL-protocol session, held by its SessionConfig.
 */
class TransactionState {
}
