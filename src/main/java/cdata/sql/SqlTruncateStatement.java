/*
 * Parses and models a TRUNCATE [TABLE] statement with an optional WITH (PARTITIONS (...)) clause.
 * The tokenizer constructor reads the keyword, then the table, then partitions, then trailing
 * statement options, and each step consumes only the tokens it expects. Partition entries are
 * numeric values or "n TO m" ranges, and the collection stays null when the clause is absent.
 * Cloning builds an empty instance and fills it through copyFrom.
 */
package cdata.sql;

import CalvoRio.ErrorMessages;
import core.SqlTableParser;

public class SqlTruncateStatement
        extends SqlStatement {
    private SqlCollection<SqlTruncatePartitionRange> partitions;
    
    public SqlTruncateStatement(Dialect dialect) {
        super(dialect);
        partitions = null;
    }
    
    /**
     * Only the target table is handed to the visitor; partition values are not visited.
     */
    public void accept(ISqlQueryVisitor visitor)
            throws Exception {
        visitor.visit(table);
    }
    
    public SqlTruncateStatement(SqlTokenizer tokenizer, Dialect dialect)
            throws Exception {
        super(dialect);
        partitions = null;
        tokenizer.EnsureNextIdentifier("TRUNCATE");
        // The TABLE keyword is optional, so it is consumed only when it is the next token.
        if (tokenizer.LookaheadToken2().equals("TABLE")) {
            tokenizer.NextToken();
        }
        parseTable(tokenizer);
        parsePartitions(tokenizer);
        SqlTableParser.parseStatementOptions(this, tokenizer);
    }
    
    public SqlCollection<SqlTruncatePartitionRange> getPartitions() {
        return partitions;
    }
    
    public void setPartitions(SqlCollection<SqlTruncatePartitionRange> partitions) {
        this.partitions = partitions;
    }
    
    public Object clone() {
        // The dialect-only constructor parses nothing; all state of the copy comes from copyFrom.
        SqlTruncateStatement statement = new SqlTruncateStatement(null);
        statement.copyFrom(this);
        return statement;
    }
    
    @Override
    protected void copyFrom(SqlStatement statement) {
        super.copyFrom(statement);
        SqlTruncateStatement source = (SqlTruncateStatement)statement;
        // The copy gets its own collection through clone, and a null partition list stays null.
        partitions = source.partitions == null ? null : (SqlCollection<SqlTruncatePartitionRange>)source.partitions.clone();
    }
    
    private void parseTable(SqlTokenizer tokenizer)
            throws Exception {
        // Checking for the end first gives a clear error before the table parser runs on an empty
        // token.
        if (tokenizer.LookaheadToken2().IsEmpty()) {
            throw tokenizer.MalformedSql(ErrorMessages.get("Expected table name but statement ended prematurely."));
        }
        SqlTable parsedTable = SqlTableParser.parseTable(tokenizer, getDialectProcessor());
        tableName = parsedTable.getName();
      // The stored table is rebuilt from only the catalog, schema and name of the parsed table.
      table = SqlTable.createBuilder(parsedTable.getCatalog(), parsedTable.getSchema(), tableName).build();
    }
    
    private void parsePartitions(SqlTokenizer tokenizer)
            throws Exception {
        // Without WITH the clause is absent and partitions stays null.
        if (!tokenizer.LookaheadToken2().equals("WITH")) {
            return;
        }
        tokenizer.NextToken();
        tokenizer.EnsureNextToken("(");
        tokenizer.EnsureNextIdentifier("PARTITIONS");
        tokenizer.EnsureNextToken("(");
        partitions = new SqlCollection<SqlTruncatePartitionRange>();
        // Reads comma-separated entries; for example "WITH (PARTITIONS (1, 3 TO 5))" yields a
        // single entry for 1 and a range from 3 to 5, after which both closing parentheses are
        // required.
        while (true) {
            String from = parsePartitionValue(tokenizer);
            if (tokenizer.LookaheadToken2().equals("TO")) {
                tokenizer.NextToken();
                String to = parsePartitionValue(tokenizer);
                partitions.add(new SqlTruncatePartitionRange(from, to));
            }
            else {
                partitions.add(new SqlTruncatePartitionRange(from));
            }
            if (!tokenizer.LookaheadToken2().equals(",")) {
                break;
            }
            tokenizer.NextToken();
        }
        tokenizer.EnsureNextToken(")");
        tokenizer.EnsureNextToken(")");
    }
    
    private String parsePartitionValue(SqlTokenizer tokenizer)
            throws Exception {
        // The token is peeked rather than consumed, so an error can name the offending token; only
        // number tokens are accepted, and they are returned as text.
        SqlToken token = tokenizer.LookaheadToken2();
        if (token.IsEmpty()) {
            throw tokenizer.MalformedSql(ErrorMessages.get("Expected value but statement ended prematurely."));
        }
        if (token.Kind != TokenKind.Number) {
            throw tokenizer.MalformedSql(ErrorMessages.format("Unexpected token encountered: [{0}].", new Object[]{token.Value}));
        }
        tokenizer.NextToken();
        return token.Value;
    }
}
