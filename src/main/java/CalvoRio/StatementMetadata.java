package CalvoRio;

import cdata.sql.QueryParameter;
import cdata.sql.QueryParameterCollection;

import java.util.ArrayList;
import java.util.List;

/**
 * The outer columns a correlated statement refers to, with the values they hold for one run of
 * it: read from the current outer row, or, when there is none, from the statement it runs under.
 * The definition made for the run carries it, so the columns resolve to these values.
 */
public class StatementMetadata {
	private final List<ColumnRef> columns = new ArrayList<ColumnRef>();
	private final Object[] values;

	public StatementMetadata(List<SubqueryRef> refs) {
		for (SubqueryRef ref : refs) {
			columns.add(ref.getColumnRef());
		}
		values = new Object[columns.size()];
	}

	/**
	 * Takes each outer column's value from the outer row.
	 */
	public void bind(RowBuffer row) throws Exception {
		for (int i = 0; i < values.length; i++) {
			Value value = columns.get(i).evaluate(row);
			values[i] = value == null ? null : value.getValue();
		}
	}

	/**
	 * Without an outer row each outer column takes the value of the same name that the statement
	 * the run belongs to holds: its own bound outer columns first, then its parameters. A column
	 * found in neither is NULL.
	 */
	public void bind(QueryDefinition session) throws Exception {
		StatementMetadata outer = session.getStatementMetadata();
		QueryParameterCollection params = session.getQueryParameters();
		for (int i = 0; i < values.length; i++) {
			String name = columns.get(i).getName();
			values[i] = null;
			if (outer != null && outer != this && outer.isBound(name)) {
				values[i] = outer.getValue(name);
				continue;
			}
			for (int p = 0; params != null && p < params.size(); p++) {
				QueryParameter param = params.get(p);
				if (param.getName() != null && (param.getName().equalsIgnoreCase(name)
						|| param.getName().equalsIgnoreCase(columns.get(i).getBaseName()))) {
					values[i] = param.getOriginalValue();
					break;
				}
			}
		}
	}

	/**
	 * True when the statement refers to the outer column of this name (t.a or a; case ignored).
	 */
	public boolean isBound(String name) {
		return indexOf(name) >= 0;
	}

	/**
	 * The bound value of the outer column of this name; null when it holds NULL or is not one.
	 */
	public Object getValue(String name) {
		int i = indexOf(name);
		return i < 0 ? null : values[i];
	}

	private int indexOf(String name) {
		for (int i = 0; name != null && i < columns.size(); i++) {
			ColumnRef c = columns.get(i);
			if (name.equalsIgnoreCase(c.getName()) || name.equalsIgnoreCase(c.getBaseName())) {
				return i;
			}
		}
		return -1;
	}
}
