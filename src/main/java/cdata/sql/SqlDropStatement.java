/*
 * Parses DROP TABLE, DROP VIEW, DROP LOCAL VIEW and DROP DERIVED VIEW, each with an optional IF
 * EXISTS. The target kind is recorded as a string, and the dropped object is stored in the
 * inherited tableName and targetTable fields. The constructor picks the kind from the lookahead
 * token, and parseTarget then reads IF EXISTS and the qualified name.
 */
package cdata.sql;

import core.Messages;
import core.SqlTableParser;

public class SqlDropStatement extends SqlStatement {
	private boolean dropIfExist;
	/**
	 * After parsing this holds "TABLE", "VIEW", "LOCAL VIEW" or "DERIVED VIEW", but setTargetType
	 * accepts any string.
	 */
	private String targetType;

	public SqlDropStatement(Dialect dialect) {
		super(dialect);
		dropIfExist = false;
		targetType = "TABLE";
	}

	public boolean getDropIfExist() {
		return dropIfExist;
	}

	@Override
	public void accept(ISqlQueryVisitor visitor) throws Exception {
	}

	public SqlDropStatement(SqlTokenizer in, Dialect dialect) throws Exception {
		super(dialect);
		dropIfExist = false;
		targetType = "TABLE";
		in.NextToken();
		SqlToken nextToken = in.LookaheadToken2();
		if (nextToken.equals("TABLE")) {
			in.NextToken();
			targetType = "TABLE";
		} else if (nextToken.equals("LOCAL")) {
			in.NextToken();
			in.EnsureNextToken("VIEW");
			targetType = "LOCAL VIEW";
		} else if (nextToken.equals("DERIVED")) {
			in.NextToken();
			in.EnsureNextToken("VIEW");
			targetType = "DERIVED VIEW";
		} else {
			// Any other word must be VIEW, so input such as "DROP INDEX x" fails in
			// EnsureNextToken.
			in.EnsureNextToken("VIEW");
			targetType = "VIEW";
		}
		parseTarget(in);
	}

	@Override
	public Object clone() {
		SqlDropStatement clonedStatement = new SqlDropStatement(null);
		clonedStatement.copyFrom(this);
		return clonedStatement;
	}

	public String dropTargetType() {
		return targetType;
	}

	public void setTargetType(String targetType) {
		this.targetType = targetType;
	}

	public void setDropIfExist(boolean b) {
		this.dropIfExist = b;
	}

	@Override
	protected void copyFrom(SqlStatement clone) {
		super.copyFrom(clone);
		SqlDropStatement s = (SqlDropStatement) clone;
		dropIfExist = s.dropIfExist;
		targetType = s.targetType;
	}

	/**
	 * IF must be followed by EXISTS. The empty check only catches input that ends early;
	 * SqlTableParser reads the name, with any catalog and schema parts. targetTable is rebuilt
	 * from the parsed catalog, schema and name.
	 */
	private void parseTarget(SqlTokenizer in) throws Exception {
		SqlToken nextToken = in.LookaheadToken2();
		if (nextToken.equals("IF")) {
			in.NextToken();
			in.EnsureNextToken("EXISTS");
			dropIfExist = true;
			nextToken = in.LookaheadToken2();
		}
		if (nextToken.IsEmpty())
			throw in
					.MalformedSql(Messages.get("Expected table name but statement ended prematurely."));
		SqlTable t = SqlTableParser.parseTable(in, getDialectProcessor());
		tableName = t.getName();
		targetTable = SqlTable.createBuilder(t.getCatalog(), t.getSchema(), tableName).build();
	}
}
