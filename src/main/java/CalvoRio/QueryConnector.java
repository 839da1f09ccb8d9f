package CalvoRio;

/**
 * Placeholder for the binder's QueryConnector (the engine a strategy runs its queries through);
 * it carries no members until that version is merged.
 */
public interface QueryConnector {
}
