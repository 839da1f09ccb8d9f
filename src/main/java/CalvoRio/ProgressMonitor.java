package CalvoRio;

import java.util.concurrent.atomic.AtomicLong;

/**
 * The progress of a long transfer: the rows done so far, and whether the caller still wants it
 * to run (cancel stops the transfer at its next check).
 */
public class ProgressMonitor {
    private final AtomicLong count = new AtomicLong();
    private volatile boolean running = true;

    public long getCount() {
        return count.get();
    }

    public void cancel() {
        running = false;
    }

    /**
     * False only for a monitor that was cancelled; any other object (or none) keeps running.
     */
    public static boolean isRunning(Object progress) {
        return !(progress instanceof ProgressMonitor) || ((ProgressMonitor) progress).running;
    }

    public static void increment(Object progress, long rows) {
        if (progress instanceof ProgressMonitor) {
            ((ProgressMonitor) progress).count.addAndGet(rows);
        }
    }
}
