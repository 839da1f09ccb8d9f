package CalvoRio;

import java.util.ArrayList;
import java.util.List;

/**
 * Gathers the encoders of the columns it is to write, in target.
 */
class ColumnWriter {
    public final Target target = new Target();

    /** The encoders in writing order. */
    static class Target {
        final List<ValueEncoder> encoders = new ArrayList<ValueEncoder>();

        public void add(ValueEncoder encoder) {
            encoders.add(encoder);
        }

        public void add(ValueEncoder encoder, int index) {
            encoders.add(index, encoder);
        }
    }
}
