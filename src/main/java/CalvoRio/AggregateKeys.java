package CalvoRio;

/**
 * Makes aggregate keys from value nodes.
 */
public final class AggregateKeys {
    private AggregateKeys() {
    }

    public static AggregateKey toKey(ValueNode value) {
        return new AggregateKey(value == null ? null : value.getValue());
    }
}
