/*
 * Parses a DROP SCHEMA statement with an optional IF EXISTS into a schema name and a flag, and
 * copies both onto clones after the base statement state.
 */
package cdata.sql;

import core.Messages;

public class SqlDropSchemaStatement extends SqlStatement {
	public SqlDropSchemaStatement(Dialect dialect) {
		super(dialect);
	}

	private boolean dropIfExists = false;
	private String schemaName = "";

	/**
	 * The first token is consumed as DROP without being checked, and SCHEMA is then required. For
	 * "DROP SCHEMA IF EXISTS sales" the IF EXISTS pair sets dropIfExists to true and "sales"
	 * becomes the schema name. An empty token where the name should be raises a malformed-SQL
	 * error.
	 */
	public SqlDropSchemaStatement(SqlTokenizer in, Dialect dialect)
			throws Exception {
		super(dialect);
		in.NextToken(); //drop
		in.EnsureNextToken("SCHEMA");

		SqlToken nextToken = in.LookaheadToken2();
		if (nextToken.equals("IF")) {
			in.NextToken(); //IF
			in.EnsureNextToken("EXISTS");
			dropIfExists = true;
			nextToken = in.LookaheadToken2();
		}

		if (nextToken.IsEmpty())
			throw in
					.MalformedSql(Messages.get("Expected schema name but statement ended prematurely."));

		schemaName = nextToken.Value;
		in.NextToken();
	}

	public boolean getDropIfExists() {
		return dropIfExists;
	}

	public String getSchemaName() {
		return schemaName;
	}

	@Override
	public void accept(ISqlQueryVisitor visitor) throws Exception {
	}

	@Override
	public Object clone() {
		// The clone is created with a null dialect and then filled by copyFrom, which also copies
		// the base state.
		SqlDropSchemaStatement clonedStatement = new SqlDropSchemaStatement(
				null);
		clonedStatement.copyFrom(this);
		return clonedStatement;
	}

	@Override
	protected void copyFrom(SqlStatement clone) {
		super.copyFrom(clone);
		SqlDropSchemaStatement s = (SqlDropSchemaStatement) clone;
		dropIfExists = s.dropIfExists;
		schemaName = s.schemaName;
	}
}
