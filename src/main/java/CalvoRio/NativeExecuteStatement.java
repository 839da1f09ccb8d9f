package CalvoRio;

/**
 * A native statement the source runs in its own language, through the data access.
 */
public class NativeExecuteStatement extends StatementBase {
}
