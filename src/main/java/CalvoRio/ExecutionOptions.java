package CalvoRio;

/**
 * The execution options a query definition runs under, handed from a definition to the
 * definitions made for its parts. The engine's own options are one kind of them.
 */
public interface ExecutionOptions {
}
