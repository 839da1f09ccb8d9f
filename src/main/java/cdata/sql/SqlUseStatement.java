/*
 * Parses and models a USE statement that names a database. The tokenizer constructor requires the
 * USE keyword, runs statement option parsing, takes the next token as the database name, and
 * requires the input to end there. Cloning copies the name through copyFrom into an instance built
 * by the private constructor.
 */
package cdata.sql;

import CalvoRio.ErrorMessages;
import core.SqlTableParser;

/**
 * Represents a USE {dbname} statement.
 */
public class SqlUseStatement
        extends SqlStatement {

    private String databaseName;

    public SqlUseStatement(SqlTokenizer tokenizer, Dialect dialect)
            throws Exception {
        super(dialect);
        tokenizer.EnsureNextIdentifier("USE");
        SqlTableParser.parseStatementOptions(this, tokenizer);
        // The value of the next token becomes the name; any tokens after it, or a null value,
        // raise a syntax error that reports the current position.
        databaseName = tokenizer.NextToken().Value;
        if (!tokenizer.EOF())
        {
            throw tokenizer.MalformedSql(ErrorMessages.format("Syntax error near [{0}]", Integer.valueOf(tokenizer.currentPosition())));
        }
        if (databaseName == null) {
            throw tokenizer.MalformedSql(ErrorMessages.format("Syntax error near [{0}]", Integer.valueOf(tokenizer.currentPosition())));
        }
    }

    /**
     * Builds an empty instance without parsing, for use by clone.
     */
    private SqlUseStatement(Dialect dialect) {
        super(dialect);
    }
    
    @Override
    public void accept(ISqlQueryVisitor visitor)
            throws Exception {
        // Nothing to visit.
    }
    
    public String getDatabaseName() {return(databaseName); }

    @Override
    public Object clone() {
        SqlUseStatement statement = new SqlUseStatement(null);
        statement.copyFrom(this);
        return statement;
    }
    
    @Override
    protected void copyFrom(SqlStatement statement) {
        super.copyFrom(statement);
        databaseName = ((SqlUseStatement)statement).databaseName;
    }
}
