/*
 * Models a stored procedure call. The procedure name is held as the target table, and the
 * arguments are held as columns, each with an argument name (null when positional) and a value
 * expression. The parsing constructor consumes the leading keyword, reads the procedure name, and
 * then reads a comma-separated argument list. Literal and named-parameter positional arguments are
 * also appended to the inherited values list. accept visits only the target table.
 */
package cdata.sql;

import core.Messages;
import core.SqlTableParser;
import CalvoRio.StringUtil2;

public class SqlExecStatement extends SqlStatement {
	public SqlExecStatement(SqlTokenizer in, Dialect dialect) throws Exception {
		super(dialect);
		in.NextToken();
		parseProcedure(in);
		parseArguments(in);
	}

	/**
	 * Builds a call without parsing; the caller supplies the argument columns directly.
	 */
	public SqlExecStatement(SqlTable table, SqlCollection<SqlColumn> columns, Dialect dialect) {
		super(dialect);
		this.columns = columns;
		targetTable = table;
		tableName = table.getName();
	}

	public SqlExecStatement(Dialect dialect) {
		super(dialect);
	}

	@Override
	public void accept(ISqlQueryVisitor visitor) throws Exception {
		targetTable.accept(visitor);
	}

	/**
	 * Returns the arguments when any were parsed or supplied, and otherwise falls back to the base
	 * class columns.
	 */
	@Override
	public SqlCollection<SqlColumn> getColumns() {
		if(columns != null) {
			return columns;
		}
		
		return super.getColumns();
	}
	
	@Override
	public Object clone() {
		SqlExecStatement clonedStatement = new SqlExecStatement(null);
		clonedStatement.copyFrom(this);
		return clonedStatement;
	}

	@Override
	protected void copyFrom(SqlStatement clone) {
		super.copyFrom(clone);
		
		SqlExecStatement s = (SqlExecStatement)clone;
		
		// The copy gets the result of cloning the source collection rather than the same
		// reference.
		if(s.columns == null) {
			columns = null;
		} else {
			columns = (SqlCollection<SqlColumn>) s.columns.clone();
		}
	}
	
	protected void parseProcedure(SqlTokenizer in) throws Exception {
		SqlTable t = SqlTableParser.parseTable(in, dialectProcessor);
		// An empty procedure name, for example when the input ends right after the keyword, is
		// rejected here.
		if (StringUtil2.isNullOrEmpty(t.getName()))
			throw in
					.MalformedSql(Messages.get("Expected stored procedure name but statement ended prematurely."));
		tableName = t.getName();
		targetTable = SqlTable.createBuilder(t.getCatalog(), t.getSchema(), tableName).build();
	}

	/**
	 * At end of input, or when the lookahead is an empty token, no argument collection is created,
	 * so columns stays null and getColumns uses the base result.
	 */
	protected void parseArguments(SqlTokenizer in) throws Exception {
		if(in.EOF())
			return;
		if(in.LookaheadToken2().IsEmpty()) {
			in.NextToken();
			return;
		}
		
		columns = new SqlCollection<SqlColumn>();
		
		// Each pass reads one argument plus an optional "= value" and loops again only after a
		// comma. Any other token ends the list and is left unread.
		while(!in.EOF()) {
			SqlExpression name = null;
			SqlExpression value = null;
			
			SqlToken nextToken = in.LookaheadToken2();
			
			if(nextToken.Kind == TokenKind.Parameter) {
				// For "?", parseParameter reads the placeholder. When no "=" follows, the
				// placeholder becomes the positional value rather than a name.
				if(nextToken.equals("?")) {
					name = SqlTableParser.parseParameter(in, this);
					value = parseAssignedValue(in);
					if(value == null) {
						value = name;
						name = null;
					}
				} else {
					// A named parameter followed by "= value" names that argument. Without "=", it
					// is recorded in values and passed positionally.
					name = new SqlValueExpression(nextToken.Value);
					in.NextToken();
					value = parseAssignedValue(in);
					if(value == null) {
						values.add((SqlValueExpression) name);
						value = name;
						name = null;
					}
				}
			} else if(nextToken.Kind == TokenKind.Identifier || nextToken.Kind == TokenKind.Keyword) {
				// "x = 5" gives an argument named x with value 5. A bare identifier or keyword,
				// such as EXEC p abc, becomes the positional STRING value "abc".
				name = new SqlValueExpression(nextToken.Value);
				String id = nextToken.Value;
				in.NextToken();
				value = parseAssignedValue(in);
				if(value == null) {
					value = new SqlValueExpression(null, new SqlValue(SqlValueType.STRING, id));
					values.add((SqlValueExpression) value);
					name = null;
				}
			} else if(nextToken.Kind == TokenKind.Number) {
				value = new SqlValueExpression(SqlValueType.NUMBER, nextToken.Value);
				values.add((SqlValueExpression) value);
				in.NextToken();
			} else if(nextToken.Kind == TokenKind.Bool) {
				value = new SqlValueExpression(SqlValueType.BOOLEAN, nextToken.Value);
				values.add((SqlValueExpression) value);
				in.NextToken();
			} else if(nextToken.Kind == TokenKind.Null) {
				value = new SqlValueExpression(SqlValue.getNullValueInstance());
				values.add((SqlValueExpression) value);
				in.NextToken();
			} else {
				// Any other token kind, such as a quoted string, is kept as a STRING value of its
				// text.
				value = new SqlValueExpression(SqlValueType.STRING, nextToken.Value);
				values.add((SqlValueExpression) value);
				in.NextToken();
			}
			
			// Only argument names contribute a column name, via getParameterName; positional
			// arguments get null.
			SqlColumn col = new SqlGeneralColumn((name != null) ? ((SqlValueExpression) name).getParameterName() : null, value);
			columns.add(col);
			
			if(in.LookaheadToken2().equals(",")) {
				in.NextToken();
			} else
				break;
		}

	}
	
	private SqlExpression parseAssignedValue(SqlTokenizer in) throws Exception {
		SqlToken t = in.LookaheadToken2();
		SqlExpression exp = null;
		if(t.equals("=")) {
			in.NextToken();
			t = in.LookaheadToken2();
			
			if(t.IsParameter()) {
				exp = SqlTableParser.parseParameter(in, this);
			} else if(t.Kind == TokenKind.Number) {
				exp = new SqlValueExpression(SqlValueType.NUMBER, t.Value);
				in.NextToken();
			} else if(t.Kind == TokenKind.Null) {
				exp = new SqlValueExpression(SqlValue.getNullValueInstance());
				in.NextToken();
			} else if(t.Kind == TokenKind.Bool) {
				exp = new SqlValueExpression(SqlValueType.BOOLEAN, t.Value);
				in.NextToken();
			} else {
				exp = new SqlValueExpression(SqlValueType.STRING, t.Value);
				in.NextToken();
			}
		} else
			return null;
		
		return exp;
	}
	/**
	 * Null until arguments are parsed or passed to the constructor.
	 */
	private SqlCollection<SqlColumn> columns;
}
