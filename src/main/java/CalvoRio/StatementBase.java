package CalvoRio;

/**
 * A statement of the engine's statement layer; a ConnectionStatement records the one that owns it.
 */
public abstract class StatementBase {
}
