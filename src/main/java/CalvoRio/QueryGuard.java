package CalvoRio;

/**
 * The name the engine takes a definition's ExecutionOptions under when it makes the definition.
 */
public interface QueryGuard extends ExecutionOptions {
}
