/*
 * Keeps a query string taken from the token after the first one, then lets SqlTableParser parse
 * whatever follows. Cloning builds an empty instance and copies the text through copyFrom.
 */
package cdata.sql;

import core.SqlTableParser;

public class SqlMetaQueryStatement extends SqlStatement {
	private String query;

	public SqlMetaQueryStatement(String s, Dialect dialect) {
		super(dialect);
		this.query = s;
	}
	public SqlMetaQueryStatement(SqlTokenizer tokenizer, Dialect dialect) throws Exception {
		super(dialect);
		// The first token is consumed and discarded, and the query is the value of the second
		// token.
		tokenizer.NextToken();
		this.query = (tokenizer.NextToken()).Value;
		SqlTableParser.parseRemainder(this, tokenizer);
	}

	private SqlMetaQueryStatement(Dialect dialect) {
		super(dialect);
	}

	public String getQuery() {
		return this.query;
	}
	@Override
	public void accept(ISqlQueryVisitor visitor) throws Exception {
		
	}
	
	@Override
	public Object clone() {
		SqlMetaQueryStatement tmp = new SqlMetaQueryStatement(null);
		tmp.copyFrom(this);
		return tmp;
	}
	@Override
	protected void copyFrom(SqlStatement stmt) {
		super.copyFrom(stmt);
		this.query = ((SqlMetaQueryStatement)stmt).query;
	}
}
