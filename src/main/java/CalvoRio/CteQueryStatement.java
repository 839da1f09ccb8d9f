package CalvoRio;

import cdata.sql.SqlSelectUnionStatement;
import cdata.sql.SqlStatement;

/**
 * The query a table reads when it names a common table expression: the CTE's union, with the
 * CTE's name and whether it refers to itself (WITH RECURSIVE).
 */
public class CteQueryStatement extends SqlSelectUnionStatement {
	private String name;
	private boolean recursive;

	public CteQueryStatement(String name, SqlSelectUnionStatement query, boolean recursive) {
		super(null, null, null, null);
		copyFrom(query);
		this.name = name;
		this.recursive = recursive;
	}

	public String getName() {
		return name;
	}

	public boolean isRecursive() {
		return recursive;
	}

	@Override
	public Object clone() {
		return new CteQueryStatement(name, this, recursive);
	}

	@Override
	protected void copyFrom(SqlStatement source) {
		super.copyFrom(source);
		if (source instanceof CteQueryStatement) {
			name = ((CteQueryStatement) source).name;
			recursive = ((CteQueryStatement) source).recursive;
		}
	}
}
