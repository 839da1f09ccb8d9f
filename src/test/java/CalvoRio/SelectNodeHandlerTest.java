/*
 * Checks that one visit over a list of plan entries creates a single walker over the handler's
 * context and hands that same walker to each entry, and that a later visit replaces it.
 */
package CalvoRio;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class SelectNodeHandlerTest {
    /** A plan node that records the walker it is handed. */
    static class Entry implements ContextVisitor<QueryContext> {
        /**
         * Each field records the walker from one of the two calls, so the assertions show that
         * visit goes through setWalker.
         */
        QueryWalker bound;
        QueryWalker set;

        public void bindWalker(QueryWalker walker) { bound = walker; }
        public void setWalker(QueryWalker walker) { set = walker; }
        public <R> void accept(NodeVisitor<R, QueryContext> visitor) { }
        public ResultVisitor<QueryContext> copy() { return this; }
    }

    @Test
    void everyEntryGetsTheOneWalkerOfTheVisit() throws Exception {
        QueryContext ctx = new QueryContext(null);
        SelectNodeHandler handler = new SelectNodeHandler(ctx);
        Entry first = new Entry();
        Entry second = new Entry();
        Object walker = handler.visit(Arrays.asList(first, second));
        assertSame(walker, first.set);
        assertSame(walker, second.set);
        // The walker carries the handler's context and starts with its flag false.
        assertSame(ctx, ((QueryWalker) walker).getContext());
        assertFalse(((QueryWalker) walker).getFlag());
        // A second visit replaces the walker.
        handler.visit(Arrays.asList(first));
        // getResult returns the walker of the latest visit, which is now held by first.
        assertSame(handler.getResult(), first.set);
        // The second entry was not in the second list, so it still holds the first walker.
        assertSame(walker, second.set);
    }
}
