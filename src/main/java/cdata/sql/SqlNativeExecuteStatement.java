/*
 * Holds the single token that follows the NativeExecute keyword as raw statement text. Parsing
 * rejects a missing token and any trailing token. The visitor hook does nothing, and cloning
 * builds an empty instance and copies the text through copyFrom.
 */
package cdata.sql;

import core.Messages;

public class SqlNativeExecuteStatement extends SqlStatement {
	public static final String NATIVE_EXECUTE = "NativeExecute";
	private String nativeStatement;

	public SqlNativeExecuteStatement(Dialect dialect) {
		super(dialect);
	}

	public SqlNativeExecuteStatement(SqlTokenizer tokenizer, Dialect dialect) throws Exception {
		super(dialect);
		tokenizer.EnsureNextIdentifier("NativeExecute");
		SqlToken token = tokenizer.NextToken();
		if (token.IsEmpty()) {
			throw Messages.createException("Expected a native statement after 'NativeExecute', but statement ended prematurely.");
		} else {
			this.nativeStatement = token.Value;
			// Only end of input or SqlToken.None may follow the native text; any other lookahead
			// token rejects the statement, with that token's value in the message.
			SqlToken nextToken = tokenizer.LookaheadToken2();
			if (!tokenizer.EOF() && !nextToken.equals(SqlToken.None)) {
				throw Messages.createException("Unexpected token encountered: [{0}].", nextToken.Value);
			}
		}
	}

	public String getNativeStatement() {
		return this.nativeStatement;
	}

	@Override
	public void accept(ISqlQueryVisitor visitor) throws Exception {
		
	}

	@Override
	public Object clone() {
		SqlNativeExecuteStatement sql = new SqlNativeExecuteStatement(null);
		sql.copyFrom(this);
		return sql;
	}
	@Override
	protected void copyFrom(SqlStatement stmt) {
		super.copyFrom(stmt);
		this.nativeStatement = ((SqlNativeExecuteStatement)stmt).getNativeStatement();
	}
}
