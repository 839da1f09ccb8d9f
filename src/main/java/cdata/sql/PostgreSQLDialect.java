/*
 * Implements a PostgreSQL dialect. It parses COPY ... FROM statements, ALTER TABLE actions (ADD,
 * ALTER ... TYPE, DROP and RENAME) and "::type" cast suffixes into the shared statement and
 * expression objects. It also writes ALTER actions, column definitions and primary key constraints
 * back as PostgreSQL text. The parsing methods read tokens from a SqlTokenizer; when the leading
 * token is not one they handle, they return null or defer to the base Dialect. The building
 * methods quote identifiers through the static buildOptions, which getRebuildOptions also returns.
 */
package cdata.sql;

import CalvoRio.ErrorMessages;
import CalvoRio.IdentifierQuoter;
import CalvoRio.SqlTableParser;
import CalvoRio.StringUtil2;

public class PostgreSQLDialect extends Dialect {
	/**
	 * parseCastSuffix compares the cast's type name against this value with
	 * StringUtil2.startsWith; on a match it returns the operand alone and builds no CAST.
	 */
	private static final String oidTypeName="OID";

	/**
	 * Handles only COPY statements; any other leading token gives null so another parser can take
	 * the statement.
	 */
	@Override
	public SqlStatement parse(SqlTokenizer sqlTokenizer) throws Exception {
		SqlToken lookahead = sqlTokenizer.LookaheadToken2();
		if (lookahead.Kind == TokenKind.Identifier) {
			if (lookahead.equals("COPY")) {
				sqlTokenizer.NextToken();
				SqlTable fullTable = SqlTableParser.parseTable(sqlTokenizer,this);
				String tableName = fullTable.getName();
				// A COPY with no table name after it, such as a bare "COPY", is rejected here.
				if (StringUtil2.isNullOrEmpty(tableName))
					throw sqlTokenizer.MalformedSql(ErrorMessages.localize("Expected table name but statement ended prematurely."));
				// Only the catalog, schema and name of the parsed table are carried into the
				// statement's table.
				SqlTable table = SqlTable.createBuilder(fullTable.getCatalog(),fullTable.getSchema(), tableName).build();
				SqlCollection columns = new SqlCollection();
				if (sqlTokenizer.LookaheadToken2().equals("(")) {
					sqlTokenizer.NextToken();
					do {
						SqlToken columnName = sqlTokenizer.NextToken();
						// Skips one comma before each name. For "(a, b)" the first pass reads a;
						// the second reads "," and then b, and the loop stops when ")" is next.
						if (columnName.equals(","))
							columnName = sqlTokenizer.NextToken();
						// A name that was quoted in the input is re-quoted, so the column keeps
						// its quoting.
						columns.add(new SqlGeneralColumn(table, quoteTokenValue(columnName)));
					} while (!sqlTokenizer.LookaheadToken2().equals(")"));
					sqlTokenizer.NextToken();
				} else {
					columns.add(new SqlWildcardColumn(table));
				}
				sqlTokenizer.EnsureNextToken("FROM");
				// The file path is read from the raw input, not from tokens. Its characters are
				// taken from between the first pair of single quotes after FROM, a doubled
				// quote standing for one.
				String input = sqlTokenizer.getInputText();
				// After FROM, the scan starts at the tokenizer's current offset in the raw input.
				int pos = sqlTokenizer.currentPosition();
				StringBuilder quotedFilePath = new StringBuilder();
				while(pos < input.length() && input.charAt(pos)!='\'')
					pos++;
				if (pos >= input.length())
					throw sqlTokenizer.MalformedSql(ErrorMessages.localize("Expected a single-quoted file path after FROM."));
				pos++;
				// The loop continues over any character that is not a quote, and over a doubled
				// quote. For 'it''s.csv' the first quote of the pair is skipped and one quote is
				// kept, giving it's.csv.
				while (pos < input.length() && (input.charAt(pos) != '\'' || input.startsWith("''", pos))) {
					if (input.charAt(pos) == '\'')
						pos++;
					quotedFilePath.append(input.charAt(pos));
					pos++;
				}
				// Reaching the end of input without a closing quote means the path was never
				// terminated.
				if (pos >= input.length())
					throw sqlTokenizer.MalformedSql(ErrorMessages.localize("Expected a single-quoted file path after FROM."));
				pos++;
				// Steps past the closing quote and repositions the tokenizer there, so tokenizing
				// resumes after the path.
				sqlTokenizer.Backtrack(pos);
				if (sqlTokenizer.LookaheadToken2().equals("WITH"))
					sqlTokenizer.NextToken();
				// Everything after the path, minus an optional WITH, is kept verbatim as the
				// options text and is not parsed.
				String options = input.substring(sqlTokenizer.currentPosition());
				// Drains the remaining tokens so the statement counts as fully read.
				while (!sqlTokenizer.EOF())
					sqlTokenizer.NextToken();
				return new SqlCopyFromStatement(table, columns, quotedFilePath.toString(), options, this);
			}
		}
		return null;
	}

	/**
	 * Unquoted values are returned as-is. Quoted values are wrapped in double quotes with each
	 * embedded double quote doubled, so a"b becomes "a""b".
	 */
	private String quoteTokenValue(SqlToken token) {
		if (!token.WasQuoted)
			return token.Value;
		StringBuilder sb = new StringBuilder();
		sb.append('"');
		String v = token.Value;
		for (int i = 0; i < v.length(); i++) {
			char ch = v.charAt(i);
			if (ch =='"')
				sb.append('"');
			sb.append(ch);
		}
		sb.append('"');
		return sb.toString();
	}

	@Override
	public String parseIdentifierName(SqlToken token) throws Exception {
		// Quoted identifiers keep their exact spelling; unquoted ones are passed through
		// StringUtil2.normalizeCase.
		if (token.WasQuoted)
			return token.Value;
		return StringUtil2.normalizeCase(token.Value);
	}
	
	@Override
	public String normalizeAlias(SqlToken token) throws Exception {
		// Aliases follow the same rule as identifier names: quoted text is kept and unquoted text
		// is normalized.
		if (token.WasQuoted)
			return token.Value;
		return StringUtil2.normalizeCase(token.Value);
	}
	/**
	 * Returns the action clause with a leading space, such as " DROP COLUMN IF EXISTS c". Any
	 * action kind not matched below leaves result null and is built by the base Dialect.
	 */
	public String buildAlterAction(AlterAction alterAction) throws Exception {
		String result=null;
		if (alterAction instanceof AlterTableAction) {
			AlterTableAction alterTableAction = (AlterTableAction)alterAction;
			SqlCollection columnDefinitions = alterTableAction.getColumnDefinitions();
			SqlAlterOptions alteroption = alterTableAction.getAlterOption();
			if (alteroption == SqlAlterOptions.ADD_COLUMN) {
				// ADD, ALTER and DROP column each require exactly one column definition and throw
				// otherwise.
				if (columnDefinitions.size() != 1) {
					throw ErrorMessages.create("Add column action must have one column definition.");
				}
				StringBuffer sb = new StringBuffer();
				sb.append(" ADD COLUMN");
				sb.append(" " + buildColumnDefinition((SqlColumnDefinition)columnDefinitions.get(0)));
				result = sb.toString();

			}else if (alteroption == SqlAlterOptions.ALTER_COLUMN){
				if (columnDefinitions.size() != 1) {
					throw ErrorMessages.create(ErrorMessages.alterColumnDefinitionMessage);
				}
				StringBuffer sb = new StringBuffer();
				sb.append(" ALTER COLUMN");
				SqlColumnDefinition dfn =(SqlColumnDefinition)columnDefinitions.get(0); 
				sb.append(" " + buildOptions.quoteIdentifierWithDot(IdentifierQuoter.quoteName(dfn.ColumnName, buildOptions)));
				// The size and scale set by parseAlterAction are passed here, so a column altered
				// to numeric(10,2) is written back with both values.
				sb.append(" SET DATA TYPE " + DialectUtilities.appendDataType(dfn.DataType,dfn.ColumnSize, dfn.Scale));
				result = sb.toString();
			   
			}else if (alteroption == SqlAlterOptions.DROP_COLUMN){
				if (columnDefinitions.size() != 1) {
					throw ErrorMessages.create("Drop column action must have one column definition.");
				}
				StringBuffer sb = new StringBuffer();
				sb.append(" DROP COLUMN");
				if(alterTableAction.hasIfExistsForColumn())
					sb.append(" IF EXISTS");
				SqlColumnDefinition dfn =(SqlColumnDefinition)columnDefinitions.get(0); 
				sb.append(" " + buildOptions.quoteIdentifierWithDot(IdentifierQuoter.quoteName(dfn.ColumnName, buildOptions)));
				result = sb.toString();
			}else if (alteroption == SqlAlterOptions.RENAME_TABLE){
				// The RENAME_TABLE and RENAME_COLUMN casts match the action objects that
				// parseAlterAction creates for those options.
				ReNameTableAction reTableAction = (ReNameTableAction)alterTableAction;
				StringBuffer sb = new StringBuffer();
				sb.append(" RENAME TO");				 
				sb.append(" " + buildOptions.quoteIdentifierWithDot(IdentifierQuoter.quoteName(reTableAction.getNameToTable().getName(), buildOptions)));
				result = sb.toString();
			}else if (alteroption == SqlAlterOptions.RENAME_COLUMN){
				ReNameColumnAction reNameColumnAction = (ReNameColumnAction) alterTableAction;
				StringBuffer sb = new StringBuffer();
				sb.append(" RENAME COLUMN");
				sb.append(" " + buildOptions.quoteIdentifierWithDot(IdentifierQuoter.quoteName(reNameColumnAction.getSrcColumn().getColumnName(), buildOptions)));
				sb.append(" TO " + buildOptions.quoteIdentifierWithDot(IdentifierQuoter.quoteName(reNameColumnAction.getNameToColumn().getColumnName(), buildOptions)));
				result = sb.toString();
			  }
		   }
		if (result == null){
		      result = super.buildAlterAction(alterAction);
		}
		return result;
	}
	
	/**
	 * Chooses the branch from the first token without consuming it; any first token other than
	 * ADD, ALTER, DROP or RENAME goes to the base Dialect.
	 */
	public AlterAction parseAlterAction(SqlTokenizer sqlTokenizer) throws Exception {
	   AlterAction result = null;
	   SqlToken action = sqlTokenizer.LookaheadToken2();
	   if (action.equals("ADD")) {
	       SqlCollection columnDefinitions = new SqlCollection();
	       sqlTokenizer.NextToken();
		   SqlToken addWhat = sqlTokenizer.LookaheadToken2();
		   // ADD CONSTRAINT reads the constraint's name before the constraint body. PRIMARY,
		   // UNIQUE and CHECK begin an unnamed constraint.
		   if (addWhat.equals("CONSTRAINT")) {
			  sqlTokenizer.NextToken();		     
			  SqlTable tableName = SqlTableParser.parseTableName(sqlTokenizer, this);
			  TableConstraint pkConstraint = SqlTableParser.parseTableConstraint(sqlTokenizer, new SqlAlterTableStatement(this));
			  result = new AddConstraintAction(tableName, pkConstraint);

		   }else if (addWhat.equals("PRIMARY") || addWhat.equals("UNIQUE") || addWhat.equals("CHECK")) {
			  TableConstraint pkConstraint = SqlTableParser.parseTableConstraint(sqlTokenizer, new SqlAlterTableStatement(this));
			  result = new AddConstraintAction(pkConstraint);

		   }else {
			  // The COLUMN keyword is optional, so "ADD c int" and "ADD COLUMN c int" parse alike.
			  if (addWhat.equals("COLUMN")) {
				  sqlTokenizer.NextToken();
			  }
			  SqlColumnDefinition colDef = parseColumnDefinition(sqlTokenizer);
			  columnDefinitions.add(colDef);
			  result = new AddColumnAction(columnDefinitions,false,false);
			}

	   }else if (action.equals("ALTER")){
		  sqlTokenizer.NextToken();
		  // Reads "ALTER [COLUMN] name"; the token after the optional COLUMN is taken as the
		  // column name.
		  SqlToken addWhat = sqlTokenizer.NextToken();
		  if (addWhat.equals("COLUMN")) {
			 addWhat = sqlTokenizer.NextToken();
          }
          SqlCollection columnDefinitions = new SqlCollection();
          SqlColumnDefinition colDef = new SqlColumnDefinition();
          colDef.ColumnName = DialectUtilities.parseIdentifierName(addWhat, this);
          SqlToken addTwo = sqlTokenizer.LookaheadToken2();
          // Accepts "SET DATA TYPE" or "TYPE". Any other form returns null, and the tokens already
          // read are not restored.
          if (addTwo.equals("SET")) {
        	  sqlTokenizer.NextToken();
        	  if (!sqlTokenizer.LookaheadToken2().equals("DATA")) {
        		  return null;
              }else {
            	  sqlTokenizer.NextToken();
            	  addTwo = sqlTokenizer.LookaheadToken2();
                  if (addTwo.equals("TYPE")) {
                	  sqlTokenizer.NextToken();
                  }else {
                	  return null;
                  }       	  
              }  
          }else if (addTwo.equals("TYPE")) {
        	  sqlTokenizer.NextToken();
          }else {
        	  return null;
          }
          DataTypeDefinition  dataTypeDef = DialectUtilities.parseDataType(sqlTokenizer, null);
          colDef.DataType = dataTypeDef.getDataType();
		  // The first type factor is kept as the size and the second as the scale, so numeric(10,2)
		  // sets ColumnSize 10 and Scale 2.
		  if (dataTypeDef.getFactors().length >= 1) {
		      colDef.ColumnSize = dataTypeDef.getFactors()[0];
	      }
		  if (dataTypeDef.getFactors().length >= 2) {
		      colDef.Scale = dataTypeDef.getFactors()[1];
	      }
		  columnDefinitions.add(colDef);
		  result = new AlterColumnAction(columnDefinitions);
	   }else if (action.equals("DROP")){
		  sqlTokenizer.NextToken();
		  // Reads "DROP [COLUMN] [IF EXISTS] name"; IF must be followed by EXISTS or
		  // EnsureNextToken fails.
		  SqlToken addWhat = sqlTokenizer.NextToken();
		  if (addWhat.equals("COLUMN")) {
		      addWhat = sqlTokenizer.NextToken();
          }
		  boolean ifExists=false;
		  if (addWhat.equals("IF")) {
			  sqlTokenizer.EnsureNextToken("EXISTS");
			  addWhat = sqlTokenizer.NextToken();
			  ifExists=true;
		  }
          SqlCollection columnDefinitions = new SqlCollection();
          SqlColumnDefinition colDef = new SqlColumnDefinition();
          colDef.ColumnName = DialectUtilities.parseIdentifierName(addWhat, this);
          columnDefinitions.add(colDef);
          result = new DropColumnAction(columnDefinitions, ifExists);
	   }else if (action.equals("RENAME")) {
		  sqlTokenizer.NextToken();
		  SqlToken addWhat = sqlTokenizer.LookaheadToken2();
		  // "RENAME TO x" renames the table. Otherwise "RENAME [COLUMN] old TO new" renames a
		  // column, and the old name may be a qualified column reference.
		  if (addWhat.equals("TO")) {
			sqlTokenizer.NextToken();
			String newTableName = DialectUtilities.parseIdentifierName(sqlTokenizer.NextToken(), this);
			result = new ReNameTableAction(SqlTable.createBuilder(newTableName).build());
		  }else {
			  if (addWhat.equals("COLUMN")) {
				  sqlTokenizer.NextToken();
			  }
			  SqlGeneralColumn oldFieldName = SqlTableParser.parseColumnReference(sqlTokenizer, this);
			  sqlTokenizer.EnsureNextToken("TO");
			  String newFieldName = DialectUtilities.parseIdentifierName(sqlTokenizer.NextToken(), this);
			  result =new ReNameColumnAction(oldFieldName, new SqlGeneralColumn(newFieldName));
		  }
	   }else {
		   result = super.parseAlterAction(sqlTokenizer);
	   }
	   return result;	   
    }


    /**
     * Starts with the quoted column name. A non-empty AutoIncrement replaces the data type, so
     * integer becomes serial and bigint becomes bigserial; any other type throws. For example, an
     * auto-increment, non-nullable integer id column gives id serial NOT NULL.
     */
    public String buildColumnDefinition(SqlColumnDefinition columnDef) throws Exception {
    	StringBuilder sb = new StringBuilder();
    	sb.append(buildOptions.quoteIdentifierWithDot(IdentifierQuoter.quoteName(columnDef.ColumnName,buildOptions)));
    	if (StringUtil2.isNullOrEmpty(columnDef.AutoIncrement)) {
    		sb.append(" " + DialectUtilities.appendDataType(columnDef.DataType, columnDef.ColumnSize, columnDef.Scale));
    	} else if (StringUtil2.equalsIgnoreCase(columnDef.DataType, "integer")) {
    		sb.append(" serial");
    	} else if (StringUtil2.equalsIgnoreCase(columnDef.DataType, "bigint")) {
    		sb.append(" bigserial");
    	} else {
    		throw ErrorMessages.create("The datatype \"" + columnDef.DataType + "\" does not support auto increment.");
    	}
    	if (!columnDef.IsNullable)
    		sb.append(" NOT NULL");
    	// The default value is appended exactly as stored, with no quoting.
    	if (!StringUtil2.isNullOrEmpty(columnDef.DefaultValue))
    		sb.append(" DEFAULT " + columnDef.DefaultValue);
    	return sb.toString();
    }
    

    /**
     * Joins the quoted names of the key columns in order, so keys a and b give "PRIMARY KEY(a,
     * b)". When no column is a key, the base Dialect builds the constraint.
     */
    public String buildTableConstraint(SqlCollection<SqlColumnDefinition> columnDefs) throws Exception {
    	StringBuilder sb = new StringBuilder();
    	for (SqlColumnDefinition column : columnDefs) {
    		if (column.IsKey) {
    			if (sb.length() > 0)  
    			   sb.append(", ");
    			sb.append(buildOptions.quoteIdentifierWithDot(IdentifierQuoter.quoteName(column.ColumnName,buildOptions)));
    		}
        }
    	if (sb.length() > 0) {
    		sb.insert(0, "PRIMARY KEY" + "(");
    		sb.append(")");
    		return sb.toString();
    	}
        return super.buildTableConstraint(columnDefs);
    }
    

    public SqlColumnDefinition parseColumnDefinition(SqlTokenizer sqlTokenizer) throws Exception {
    	return DialectUtilities.parseColumnDefinition(sqlTokenizer, null, this);
    }
    

    public String writeTerm(SqlExpression term) throws Exception {
    	if (term instanceof SqlFormulaColumn) {
    		SqlFormulaColumn formula = (SqlFormulaColumn)term;
    		// NEGATE formulas are written by a new SqlBuilder that carries this dialect's build
    		// options; all other terms go to the base Dialect.
    		if (StringUtil2.equalsIgnoreCase(formula.getColumnName(), "NEGATE")) {   			
    			SqlBuilder sqlBuilder = SqlBuilder.createBuilder(this);
    			sqlBuilder.setBuildOptions(buildOptions);
    			return DialectUtilities.buildNegateColumn(formula, sqlBuilder);
    		}
    	}
    	return super.writeTerm(term);
    }
    

    public SqlExpression readOperandExprSuffix(SqlTokenizer sqlTokenizer, SqlExpression operand) throws Exception {
        // The position is saved so the peek can be undone when no cast follows.
        int backtrackposition = sqlTokenizer.currentPosition();
        SqlToken nextToken = sqlTokenizer.LookaheadToken2();
        // The cast arrives as one identifier token beginning with "::", such as "::int" for
        // x::int.
        if (nextToken.Kind == TokenKind.Identifier && StringUtil2.startsWith(nextToken.Value, "::", false)) {
            return parseCastSuffix(sqlTokenizer, operand, sqlTokenizer.NextToken().Value);
        }
        // No cast follows, so the tokenizer returns to the saved position and null reports that no
        // suffix was read.
        sqlTokenizer.Backtrack(backtrackposition);
    	return null;
    }
   
    // Reads an optional "(n)" type modifier.
    private static String readTypeModifier(SqlTokenizer sqlTokenizer) throws Exception {
        if (sqlTokenizer.LookaheadToken2().equals("(")) {
            sqlTokenizer.NextToken();
            SqlToken sizeToken = sqlTokenizer.NextToken();
            // Reads the size token and the token after it, so "(10)" yields the text "(10)".
            sqlTokenizer.NextToken();
            return "(" + sizeToken.Value + ")";
        }
        return "";
    }
    

    // Turns a "::type" suffix into a CAST formula.
    private SqlExpression parseCastSuffix(SqlTokenizer sqlTokenizer, SqlExpression operand, String tokenValue) throws Exception {
        String typename = null;
        if (tokenValue.length() > 2) {
            typename = tokenValue.substring(2);
            // DOUBLE must be followed by PRECISION, giving the type name "DOUBLE PRECISION".
            if (StringUtil2.equalsIgnoreCase("DOUBLE", typename)) {
                sqlTokenizer.EnsureNextToken("PRECISION");
                typename += " PRECISION";
            } else if (StringUtil2.equalsIgnoreCase("CHARACTER", typename)) {
            	// CHARACTER may be followed by VARYING and then a size, as in "CHARACTER
            	// VARYING(20)".
            	SqlToken varyingToken = sqlTokenizer.LookaheadToken2();
                if (varyingToken.Kind == TokenKind.Identifier && StringUtil2.equalsIgnoreCase(varyingToken.Value, "VARYING")) {
                    sqlTokenizer.NextToken();
                    typename = typename + " " + varyingToken.Value;
                }
                typename = typename + readTypeModifier(sqlTokenizer);
            } else if (!StringUtil2.equalsIgnoreCase("CHAR", typename) && !StringUtil2.equalsIgnoreCase("VARCHAR", typename) && !StringUtil2.equalsIgnoreCase("BPCHAR", typename)) { 
                if (StringUtil2.equalsIgnoreCase("TIMESTAMP", typename) || StringUtil2.equalsIgnoreCase("TIME", typename)) {
                    typename = typename + readTypeModifier(sqlTokenizer);
                    SqlToken timeToken = sqlTokenizer.LookaheadToken2();
                    if (timeToken.Kind == TokenKind.Identifier) {
                    	if(StringUtil2.equalsIgnoreCase(timeToken.Value, "WITHOUT") || StringUtil2.equalsIgnoreCase(timeToken.Value, "WITH")) {
                    		sqlTokenizer.NextToken();
					        sqlTokenizer.EnsureNextToken("TIME");
					        sqlTokenizer.EnsureNextToken("ZONE");
					        // The WITH or WITHOUT word keeps its input spelling, so
					        // "::timestamp(3) with time zone" gives "timestamp(3) with TIME ZONE".
					        typename = typename + " " + timeToken.Value + " TIME ZONE";
                    	}
                     }
                 }
             } else {
                 typename = typename + readTypeModifier(sqlTokenizer);
             }
        } else {
            typename = sqlTokenizer.NextToken().Value;
        }
        SqlToken lookahead = sqlTokenizer.LookaheadToken2();
        // A following bracket-quoted identifier marks an array type, so "int" with an empty
        // bracket token gives "int[]".
        if (lookahead.Kind == TokenKind.Identifier && lookahead.WasQuoted && lookahead.OpenQuote =="[" && lookahead.CloseQuote=="]") {
            typename += "[" + (StringUtil2.isNullOrEmpty(lookahead.Value) ? "" : lookahead.Value) + "]";
            sqlTokenizer.NextToken();
        }
        if (StringUtil2.startsWith(oidTypeName, typename, true))
            return operand;
        // Builds CAST with the operand first and the type name second, as a string value.
        SqlCollection<SqlExpression> castParams = new SqlCollection();
        castParams.add(operand);
        castParams.add(new SqlValueExpression(SqlValueType.STRING, typename));
        return new SqlFormulaColumn("CAST", castParams);
    }

    /**
     * A single static instance shared by every PostgreSQLDialect; each quoting and building step
     * here uses it.
     */
    private static final RebuildOptions buildOptions = RebuildOptions.PostgreSQL;

    @Override
    public RebuildOptions getRebuildOptions() {
    	return buildOptions;
    }
}
