package CalvoRio;

/**
 * How far a condition's values may be carried across a join to the other table, in increasing
 * order: not at all, as values compared with a column, or fully (a join condition's own
 * columns).
 */
public enum PropagationLevel {
	Inactive,
	ValuePropagation,
	Optimized
}
