package CalvoRio;

/**
 * The cancel flag of one engine, shared with the result sets it builds. cancel trips it from any
 * thread, the row loops poll isCancelled, and reset clears it before the next execution.
 */
public class ExecutionGuard {

    private volatile boolean cancelled;

    public void cancel() {
        this.cancelled = true;
    }

    public void reset() {
        this.cancelled = false;
    }

    public boolean isCancelled() {
        return this.cancelled;
    }
}
