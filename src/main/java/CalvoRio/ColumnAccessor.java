package CalvoRio;

import java.util.Comparator;

/**
 * Reads a bound column reference for a key plan: the column a plan is keyed on, or the operand a
 * condition compares it with. Accessors of the same column (table alias and name, in the context's
 * name order) are the same plan key; resolve fixes the operand's value so that two conditions can
 * be compared by value.
 */
public class ColumnAccessor {
    private final ColumnRef ref;
    private final Comparator<String> names;
    private Value value;
    private QueryContext context;

    public ColumnAccessor(ColumnRef ref, Comparator<String> names) {
        this.ref = ref;
        this.names = names != null ? names : new KeyComparator();
    }

    public ColumnRef getRef() {
        return ref;
    }

    public ColumnRef getColumn() {
        return ref;
    }

    /**
     * Takes the operand's current value, typed as the given SQL type, for later value comparisons
     * under the context's comparison rules. An operand without a value (a column of another table)
     * stays unresolved.
     */
    public void resolve(int type, QueryContext ctx) {
        this.context = ctx;
        this.value = ref.hasValue() ? new Value(ref.getValue(), type) : null;
    }

    /**
     * Orders two resolved operands by value, NULL first. Operands that are not both resolved are
     * ordered as the context orders their references.
     */
    public int compareTo(ColumnAccessor other) {
        if (value != null && other.value != null) {
            return value.compareTo(other.value, context);
        }
        return ref.compareTo(other.ref, context);
    }

    /**
     * Orders accessors by the table alias, then the column name, so that accessors of one column
     * are one key.
     */
    public int compareNames(ColumnAccessor other) {
        int diff = names.compare(ref.getQualifier(), other.ref.getQualifier());
        return diff != 0 ? diff : names.compare(ref.getName(), other.ref.getName());
    }

    @Override
    public String toString() {
        return ref.getQualifier().isEmpty() ? String.valueOf(ref.getName()) : ref.getQualifier() + "." + ref.getName();
    }
}
