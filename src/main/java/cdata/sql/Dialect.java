package cdata.sql;

import CalvoRio.ErrorMessages;
import core.SqlTableParser;

/**
 * The SQL dialect statements are read and written in; a subclass adapts them to one database.
 */
public class Dialect {

   /**
    * Offered the text before the generic grammar: returns the statement when the dialect has its
    * own, or null, having consumed nothing.
    */
   public SqlStatement parse(SqlTokenizer tokenizer) throws Exception {
      return null;
   }

   /**
    * The name an identifier token stands for.
    */
   public String parseIdentifierName(SqlToken token) throws Exception {
      return token.Value;
   }

   /**
    * The name an alias token stands for.
    */
   public String normalizeAlias(SqlToken token) throws Exception {
      return token.Value;
   }

   /**
    * What follows an operand in this dialect (such as a cast), applied to it; null, having
    * consumed nothing, when nothing does.
    */
   public SqlExpression readOperandExprSuffix(SqlTokenizer tokenizer, SqlExpression operand) throws Exception {
      return null;
   }

   /**
    * The action of ALTER TABLE after the table: ADD [COLUMN] definition, ADD [CONSTRAINT name]
    * constraint, ALTER [COLUMN] definition, DROP [COLUMN] [IF EXISTS] name, RENAME TO name or
    * RENAME [COLUMN] name TO name.
    */
   public AlterAction parseAlterAction(SqlTokenizer tokenizer) throws Exception {
      SqlToken action = tokenizer.NextToken();
      SqlToken next = tokenizer.LookaheadToken2();
      if (action.equals("ADD") && (next.equals("CONSTRAINT") || next.equals("PRIMARY") || next.equals("UNIQUE") || next.equals("CHECK"))) {
         SqlTable name = null;
         if (next.equals("CONSTRAINT")) {
            tokenizer.NextToken();
            name = SqlTableParser.parseTableName(tokenizer, this);
         }
         return new AddConstraintAction(name, SqlTableParser.parseTableConstraint(tokenizer, new SqlAlterTableStatement(this)));
      }
      boolean column = (action.equals("ADD") || action.equals("ALTER") || action.equals("DROP") || action.equals("RENAME"))
         && next.equals("COLUMN");
      if (column) {
         tokenizer.NextToken();
      }
      SqlCollection<SqlColumnDefinition> definitions = new SqlCollection<SqlColumnDefinition>();
      if (action.equals("ADD") || action.equals("ALTER")) {
         definitions.add(parseColumnDefinition(tokenizer));
         return action.equals("ADD") ? new AddColumnAction(definitions, false, column) : new AlterColumnAction(definitions);
      }
      if (action.equals("DROP")) {
         boolean ifExists = tokenizer.LookaheadToken2().equals("IF");
         if (ifExists) {
            tokenizer.NextToken();
            tokenizer.EnsureNextToken("EXISTS");
         }
         SqlColumnDefinition definition = new SqlColumnDefinition();
         definition.ColumnName = SqlTableParser.parseTableName(tokenizer, this).getName();
         definitions.add(definition);
         return new DropColumnAction(definitions, ifExists);
      }
      if (action.equals("RENAME")) {
         if (!column && tokenizer.LookaheadToken2().equals("TO")) {
            tokenizer.NextToken();
            return new ReNameTableAction(SqlTableParser.parseTableName(tokenizer, this));
         }
         SqlGeneralColumn source = SqlTableParser.parseColumnReference(tokenizer, this);
         tokenizer.EnsureNextToken("TO");
         return new ReNameColumnAction(source, new SqlGeneralColumn(SqlTableParser.parseTableName(tokenizer, this).getName()));
      }
      throw tokenizer.MalformedSql(ErrorMessages.format("Unexpected token encountered: [{0}].", action.Value));
   }

   /**
    * A column of CREATE TABLE or ALTER TABLE: [COLUMN] name type [options].
    */
   public SqlColumnDefinition parseColumnDefinition(SqlTokenizer tokenizer) throws Exception {
      return SqlTableParser.parseColumnDefinition(tokenizer, this);
   }
}
