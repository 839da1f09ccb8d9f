package CalvoRio;

import java.util.IdentityHashMap;

/**
 * The columns of other tables that a join maps onto the table a condition is pushed to: each
 * column reference, by identity, to the column of that table it stands for.
 */
public class ColumnMapping extends IdentityHashMap<ColumnRef, ColumnRef> {
	private static final long serialVersionUID = 1L;
}
