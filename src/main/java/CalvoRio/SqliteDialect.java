/*
 * Adapts the generic SQL dialect to SQLite. ALTER TABLE handling is narrowed to adding a single
 * column; altering or dropping a column is rejected both when parsing and when building SQL.
 * Identifiers get their closing quote character doubled. NEGATE formula columns and subqueries are
 * rendered through a SqlBuilder bound to this dialect with the SQLite rebuild options. Anything
 * not handled here goes to the base Dialect, so parsing and building treat the ADD case the same
 * way.
 */
package CalvoRio;

import cdata.sql.AddColumnAction;
import cdata.sql.AlterAction;
import cdata.sql.AlterTableAction;
import cdata.sql.Dialect;
import cdata.sql.DialectUtilities;
import cdata.sql.RebuildOptions;
import cdata.sql.SqlAlterOptions;
import cdata.sql.SqlBuilder;
import cdata.sql.SqlCollection;
import cdata.sql.SqlColumnDefinition;
import cdata.sql.SqlExpression;
import cdata.sql.SqlFormulaColumn;
import cdata.sql.SqlQueryStatement;
import cdata.sql.SqlToken;
import cdata.sql.SqlTokenizer;

public class SqliteDialect extends Dialect
{
    /**
     * Shared by every builder and column definition this class produces, so column definitions,
     * NEGATE terms and subqueries are all rendered with the same SQLite settings.
     */
    private static final RebuildOptions rebuildOptions = RebuildOptions.SQLite;
    
    @Override
    public String buildAlterAction(AlterAction action) throws Exception
    {
        if(action instanceof AlterTableAction)
        {
            AlterTableAction alterTableAction = (AlterTableAction)action;

            SqlCollection columnDefinitions = alterTableAction.getColumnDefinitions();

            if(alterTableAction.getAlterOption() == SqlAlterOptions.ADD_COLUMN)
            {
                StringBuffer buffer = new StringBuffer();
                buffer.append(" ADD");

                // Exactly one definition is required; zero or several columns in one ADD raise
                // CacheMissException instead of emitting SQL.
                if(columnDefinitions.size() != 1)
                    throw new CacheMissException("NativeSqliteDialect", "Add column action must have one column definition.");

                buffer.append(DialectUtilities.buildColumnDefinition((SqlColumnDefinition)columnDefinitions.get(0), rebuildOptions));
                
                return buffer.toString();
            }
            else if(alterTableAction.getAlterOption() == SqlAlterOptions.ALTER_COLUMN)
            {
                throw new CacheMissException("NativeSqliteDialect", "The Sqlite does not support alter column action.");
            }
            else if(alterTableAction.getAlterOption() == SqlAlterOptions.DROP_COLUMN)
            {
                throw new CacheMissException("NativeSqliteDialect", "The Sqlite does not support drop column action.");
            }
        }

        // Reached for actions that are not AlterTableAction and for any alter option other than
        // add, alter or drop column.
        return super.buildAlterAction(action);
    }
    
    @Override
    public AlterAction parseAlterAction(SqlTokenizer tokenizer) throws Exception
    {
        SqlToken token = tokenizer.LookaheadToken2();
        
        // Only these three keywords are handled here; any other token is left for the base parser.
        if(token.equals("ADD"))
        {
            // Steps past ADD so that parseColumnDefinition begins at the column itself; wrapping
            // exactly one definition matches the one-column rule in buildAlterAction.
            tokenizer.NextToken();
            
            SqlCollection collection = new SqlCollection();
            
            collection.add(parseColumnDefinition(tokenizer));
            
            return new AddColumnAction(collection, false, false);
        }
        else if(token.equals("ALTER"))
        {
            throw new CacheMissException("NativeSqliteDialect", "The Sqlite does not support alter column action.");
        }
        else if(token.equals("DROP"))
        {
            throw new CacheMissException("NativeSqliteDialect", "The Sqlite does not support drop column action.");
        }
        
        return super.parseAlterAction(tokenizer);
    }
    
    @Override
    public String encodeIdentifier(String identifier, String leftQuote, String rightQuote)
    {
        if(StringUtils.isNullOrEmpty(identifier))
            return identifier;
        
        // An empty string for either quote returns the identifier as given, while null for either
        // falls back to double quotes below.
        if( (leftQuote != null && leftQuote.length()==0) ||
            (rightQuote != null && rightQuote.length()==0) )
        {
            return identifier;
        }
        
        char lq;
        char rq;
        if (null == leftQuote || null == rightQuote)
        {
            lq = '"';
            rq = '"';
        }
        else
        {
            lq = leftQuote.charAt(0);
            rq = rightQuote.charAt(0);
        }
        
        // Escape the closing quote character by doubling it
        StringBuilder sb = new StringBuilder();
        // Only the closing quote character is doubled and no quotes are added around the result;
        // for example a"b with null quotes becomes a""b, and with [ and ] the text a]b becomes
        // a]]b.
        for (int i=0 ; i < identifier.length() ; i++)
        {
            char ch = identifier.charAt(i);
            if (ch == rq)
                sb.append(ch);
            sb.append(ch);
        }
        return sb.toString();        
    }
    
    @Override
    public String writeTerm(SqlExpression term) throws Exception
    {
        if (term instanceof SqlFormulaColumn)
        {
            SqlFormulaColumn column = (SqlFormulaColumn)term;
            // The match ignores case, so negate and NEGATE both take this path; other formula
            // columns and other terms go to the base writer.
            if (StringUtils.equalsIgnoreCase(column.getColumnName(),"NEGATE"))
            {
                SqlBuilder builder = SqlBuilder.createBuilder(this);
                builder.setBuildOptions(rebuildOptions);
                return DialectUtilities.buildNegateColumn(column, builder);
            }
        }
        
        return super.writeTerm(term);
    }
    
    @Override
    public String buildSubQuery(SqlQueryStatement query) throws Exception
    {
        // A fresh builder on each call keeps the subquery independent of any outer builder's state
        // while still applying this dialect's rules.
        SqlBuilder builder = SqlBuilder.createBuilder(this);
        builder.setBuildOptions(rebuildOptions);
        builder.setStatement(query);
        return builder.build();
    }
}
