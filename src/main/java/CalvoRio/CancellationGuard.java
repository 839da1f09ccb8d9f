package CalvoRio;

/**
 * The name the engine uses for its execution guard; the same thing as ExecutionGuard.
 */
public class CancellationGuard extends ExecutionGuard {
}
