/*
 * Parses and models an UPDATE statement in two forms. One is SET col = expr, ... followed by an
 * optional output clause, FROM tables, WHERE criteria and statement options. The other is a
 * parenthesized column list fed by a subquery, written either after SET or straight after the
 * table, with an optional "=". Both forms store their targets in columns, and in the assignment
 * form each column carries its new value expression. addCondition can AND extra filters onto the
 * criteria after parsing, and cloning copies each nullable part separately through copyFrom.
 */
package cdata.sql;

import CalvoRio.ErrorMessages;
import core.SqlTableParser;
import CalvoRio.StringUtil2;

public class SqlUpdateStatement
        extends SqlStatement {
    private SqlQueryStatement select;
    private SqlCollection<SqlColumn> columns;
    private SqlConditionNode criteria;
    private SqlCollection<SqlTable> fromClause;
    private SqlOutputClause outputClause;
    
    public SqlUpdateStatement(Dialect dialect) {
        super(dialect);
        // The FROM list starts empty rather than null, so it can be iterated when no FROM clause
        // is present.
        fromClause = new SqlCollection<SqlTable>();
    }
    
    public SqlOutputClause getOutputClause() {
        return outputClause;
    }
    
    public void setOutputClause(SqlOutputClause outputClause) {
        this.outputClause = outputClause;
    }
    
    public SqlUpdateStatement(SqlTokenizer tokenizer, Dialect dialect)
            throws Exception {
        super(dialect);
        fromClause = new SqlCollection<SqlTable>();
        // Consumes the leading keyword without checking its text.
        tokenizer.NextToken();
        parseTable(tokenizer);
        SqlToken token = tokenizer.LookaheadToken2();
        if (token.equals("SET")) {
            tokenizer.NextToken();
            // After SET, an opening parenthesis selects the column-list-from-query form; anything
            // else is read as comma-separated assignments.
            if (tokenizer.LookaheadToken2().equals(SqlToken.Open.Value)) {
                parseParenthesizedSource(tokenizer, dialect);
            }
            else {
                parseAssignments(tokenizer);
                // The clauses are read in a fixed order (output, FROM, WHERE, options), matching
                // the order in which their tokens must appear.
                outputClause = SqlTableParser.parseOutputClause(tokenizer, this);
                if (tokenizer.LookaheadToken2().equals("FROM")) {
                    tokenizer.NextToken();
                    // A temporary select statement is used only to parse the FROM clause, and only
                    // its table list is kept.
                    final SqlSelectStatement fromStatement = new SqlSelectStatement(null);
                    SqlTableParser.parseFromClause(dialect, fromStatement, tokenizer);
                    fromClause = fromStatement.getTables();
                }
                criteria = SqlTableParser.parseWhereClause(tokenizer, this);
                SqlTableParser.parseStatementOptions(this, tokenizer);
            }
        }
        else {
            // Without SET, the only accepted form begins with "("; for example "UPDATE t x" fails
            // and reports x.
            if (!token.equals(SqlToken.Open.Value)) {
                throw tokenizer.MalformedSql(ErrorMessages.format("Incorrect syntax near '{0}'.", new Object[]{token.Value}));
            }
            parseParenthesizedSource(tokenizer, dialect);
        }
    }
    
    private void parseParenthesizedSource(final SqlTokenizer tokenizer, final Dialect dialect)
            throws Exception {
        tokenizer.NextToken();
        // Consumes the opening parenthesis, reads the target columns, then requires the closing
        // one.
        columns = SqlTableParser.parseColumnList(tokenizer, this);
        tokenizer.EnsureNextToken(SqlToken.Close.Value);
        // The "=" between the column list and the query is optional.
        if (tokenizer.LookaheadToken2().equals("=")) {
            tokenizer.NextToken();
        }
        // When no SELECT follows, select stays null and only the column list is kept.
        if (SqlTableParser.isSelectAhead(tokenizer)) {
            select = SqlTableParser.parseQuery(tokenizer, dialect);
            // Targets and query columns pair up by position; for example "(a, b) = SELECT x FROM
            // s" fails because 2 does not match 1.
            if (select.getColumns().size() != columns.size()) {
                throw tokenizer.MalformedSql(ErrorMessages.get("SQL column count does not match."));
            }
            for (int i = 0; i < columns.size(); ++i) {
                // "*" is rejected on either side because each target needs exactly one positional
                // source column.
                if (columns.get(i).getColumnName().equals("*") || select.getColumns().get(i).getColumnName().equals("*")) {
                    throw ErrorMessages.newException("Column name '*' cannot be used for UPDATE-SELECT query.");
                }
            }
        }
    }
    
    public void accept(final ISqlQueryVisitor visitor)
            throws Exception {
        // The visit order is the statement, its table, the columns, the criteria, the FROM tables,
        // and then the subquery's own walk.
        visitor.visit(this);
        visitor.visit(table);
        for (final SqlColumn column : columns) {
            visitor.visit(column);
        }
        visitor.visit(criteria);
        if (fromClause!=null) {
            for (final SqlTable fromTable : fromClause) {
                visitor.visit(fromTable);
            }
        }
        if (select != null) {
            select.accept(visitor);
        }
    }
    
    public SqlCollection<SqlColumn> getColumns() {
        // Falls back to the base class columns when none were parsed or set.
        if (columns != null) {
            return columns;
        }
        return super.getColumns();
    }
    
    public void setColumns(final SqlCollection<SqlColumn> columns) {
        this.columns = columns;
    }
    
    public SqlConditionNode getCriteria() {
        return criteria;
    }
    
    public void setCriteria(final SqlConditionNode criteria) {
        this.criteria = criteria;
    }
    
    public void addCondition(final SqlConditionNode condition) {
        // Each added condition is ANDed onto the existing tree; for example c1 followed by
        // addCondition(c2) gives (c1 AND c2), and adding c3 then gives ((c1 AND c2) AND c3).
        if (criteria == null) {
            criteria = condition;
        }
        else {
            criteria = new SqlCondition(criteria, SqlLogicalOperator.And, condition);
        }
    }
    
    public SqlQueryStatement getSelect() {
        return select;
    }
    
    public SqlCollection<SqlTable> getFromClause() {
        return (fromClause);
    }
    public void setFromClause(SqlCollection<SqlTable> fromClause) {
        this.fromClause = fromClause;
    }
    
    public Object clone() {
        final SqlUpdateStatement statement = new SqlUpdateStatement(null);
        statement.copyFrom((SqlStatement)this);
        return statement;
    }
    
    @Override
    protected void copyFrom(final SqlStatement statement) {
        super.copyFrom(statement);
        final SqlUpdateStatement source = (SqlUpdateStatement)statement;
        // Each nullable part is cloned on its own, so null parts of the source stay null in the
        // copy.
        select = ((source.select == null) ? null : ((SqlQueryStatement)source.select.clone()));
        columns = ((source.columns == null) ? null : ((SqlCollection<SqlColumn>)source.columns.clone()));
        criteria = ((source.criteria == null) ? null : ((SqlConditionNode)source.criteria.clone()));
        fromClause = ((source.fromClause == null) ? null : ((SqlCollection<SqlTable>)source.fromClause.clone()));
        outputClause = ((source.outputClause == null) ? null : ((SqlOutputClause)source.outputClause.clone()));
    }
    
    private void parseTable(final SqlTokenizer tokenizer)
            throws Exception {
        final SqlTable parsedTable = SqlTableParser.parseTable(tokenizer, dialectProcessor);
        // The name is checked after parsing, so a statement that ends right after UPDATE fails
        // here.
        if (StringUtil2.isNullOrEmpty(parsedTable.getName())) {
            throw tokenizer.MalformedSql(ErrorMessages.get("Expected table name but statement ended prematurely."));
        }
        tableName = parsedTable.getName();
      table = SqlTable.createBuilder(parsedTable.getCatalog(), parsedTable.getSchema(), tableName).build();
    }
    
    private void parseAssignments(final SqlTokenizer tokenizer)
            throws Exception {
        columns = new SqlCollection<SqlColumn>();
        while (true) {
            // The first token is captured before parsing only so the error message can show where
            // the bad expression began.
            final SqlToken token = tokenizer.LookaheadToken2();
            final SqlExpression expression = SqlTableParser.parseExpression(tokenizer, this);
            // Each assignment is parsed as an ordinary comparison and then must have a column on
            // the left and an equality operator; for example "a = 1" passes, "a > 1" fails and
            // names the operator, and "1 = a" fails.
            if (!(expression instanceof SqlCriteria) || !(((SqlCriteria)expression).getLeft() instanceof SqlGeneralColumn)) {
                throw tokenizer.MalformedSql(ErrorMessages.format("Expected column=value expression but found '{0}'.", new Object[]{token.Value}));
            }
            if (((SqlCriteria)expression).getOperator() != ComparisonType.EQUAL) {
                throw tokenizer.MalformedSql(ErrorMessages.format("Expected '=' but found '{0}'.", new Object[]{((SqlCriteria)expression).getOperatorAsString()}));
            }
            final SqlCriteria assignment = (SqlCriteria)expression;
            final SqlGeneralColumn left = (SqlGeneralColumn)assignment.getLeft();
            // A new column is built from the target's table and name with the right-hand
            // expression as its value, so each entry records what to set.
            final SqlGeneralColumn column = new SqlGeneralColumn(left.getTable(), left.getColumnName(), assignment.getRight());
            columns.add(column);
            // A comma means another assignment follows; anything else ends the list.
            if (!tokenizer.LookaheadToken2().equals(",")) {
                break;
            }
            tokenizer.NextToken();
        }
    }
}
