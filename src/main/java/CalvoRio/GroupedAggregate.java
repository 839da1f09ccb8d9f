package CalvoRio;

import java.math.BigDecimal;

/**
 * An aggregate kept for one key of a group: the SUM (kind SUM) or the COUNT (kind COUNT) of the
 * values added. With skipNulls, NULL values are left out, as SQL aggregates do; a SUM of no values
 * is NULL.
 */
public class GroupedAggregate extends Aggregate {
    public static final int SUM = 0;
    public static final int COUNT = 1;

    private final int kind;
    private final boolean skipNulls;
    private final AggregateKey key;
    private BigDecimal sum;
    private long count;

    public GroupedAggregate(int kind, boolean skipNulls, AggregateKey key) {
        this.kind = kind;
        this.skipNulls = skipNulls;
        this.key = key;
    }

    public AggregateKey getKey() {
        return key;
    }

    @Override
    public void addValue(ValueNode value) throws Exception {
        Object v = value == null ? null : value.getValue();
        if (v == null && skipNulls) {
            return;
        }
        count++;
        if (kind == SUM && v != null) {
            BigDecimal number = v instanceof BigDecimal ? (BigDecimal) v : new BigDecimal(v.toString().trim());
            sum = sum == null ? number : sum.add(number);
        }
    }

    @Override
    public Object getResult() {
        return kind == COUNT ? Long.valueOf(count) : sum;
    }
}
