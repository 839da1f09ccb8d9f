package CalvoRio;

import cdata.sql.ColumnInfo;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The aggregates of one row of a pivot, one per key, for the pivot column it describes.
 */
public class AggregateMap {
    private final ColumnInfo definition;
    private final Map<AggregateKey, Aggregate> aggregates = new LinkedHashMap<AggregateKey, Aggregate>();

    public AggregateMap(ColumnInfo definition) {
        this.definition = definition;
    }

    public ColumnInfo getDefinition() {
        return definition;
    }

    /**
     * The aggregate of the key, or null when none was added.
     */
    public Aggregate getAggregate(AggregateKey key) {
        return aggregates.get(key);
    }

    public void putAggregate(AggregateKey key, Aggregate aggregate) {
        aggregates.put(key, aggregate);
    }

    public Map<AggregateKey, Aggregate> getAggregates() {
        return aggregates;
    }
}
