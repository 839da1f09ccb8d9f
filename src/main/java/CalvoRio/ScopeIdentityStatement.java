package CalvoRio;

/**
 * SELECT SCOPE_IDENTITY(): the identity value of the last insert, as the data access reports it.
 */
public class ScopeIdentityStatement extends StatementBase {
}
