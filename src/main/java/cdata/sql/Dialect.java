package cdata.sql;

import CalvoRio.ErrorMessages;
import CalvoRio.StringUtil2;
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

   // Writing: the hooks SqlBuilder calls. Each returns null where the builder's own text stands.

   /**
    * The options this dialect writes with; null when it has none of its own.
    */
   public RebuildOptions getRebuildOptions() {
      return null;
   }

   /**
    * The options the hooks below write with: the dialect's own, or the SQLite ones.
    */
   RebuildOptions buildOptions() {
      RebuildOptions options = getRebuildOptions();
      return options != null ? options : RebuildOptions.SQLite;
   }

   /**
    * The text of a term this dialect writes its own way, or null.
    */
   public String writeTerm(SqlExpression term) throws Exception {
      return null;
   }

   /**
    * The text of a subquery without its parentheses, or null.
    */
   public String buildSubQuery(SqlQueryStatement query) throws Exception {
      return null;
   }

   /**
    * The identifier with its closing quote doubled, to stand between the quotes.
    */
   public String encodeIdentifier(String identifier, String leftQuote, String rightQuote) {
      return escapeQuote(identifier, rightQuote);
   }

   static String escapeQuote(String text, String quote) {
      return text == null || quote == null || quote.isEmpty() ? text : text.replace(quote, quote + quote);
   }

   /**
    * name type [NOT NULL] [DEFAULT value], as in CREATE TABLE.
    */
   public String buildColumnDefinition(SqlColumnDefinition columnDef) throws Exception {
      return DialectUtilities.buildColumnDefinition(columnDef, buildOptions()).substring(1);
   }

   /**
    * PRIMARY KEY (the key columns but an auto-increment one, declared on its column), or null when
    * there are none.
    */
   public String buildTableConstraint(SqlCollection<SqlColumnDefinition> columnDefs) throws Exception {
      StringBuilder keys = new StringBuilder();
      for (SqlColumnDefinition column : columnDefs) {
         if (column.IsKey && StringUtil2.isNullOrEmpty(column.AutoIncrement)) {
            keys.append(keys.length() > 0 ? ", " : "").append(buildOptions().quoteIdentifier(column.ColumnName, this));
         }
      }
      return keys.length() == 0 ? null : "PRIMARY KEY (" + keys + ")";
   }

   /**
    * The text after ALTER TABLE name, starting with a space: ADD [COLUMN] [IF NOT EXISTS] definitions,
    * ALTER COLUMN definition, DROP COLUMN [IF EXISTS] name, RENAME TO name, RENAME COLUMN a TO b, or
    * ADD [CONSTRAINT name] constraint.
    */
   public String buildAlterAction(AlterAction alterAction) throws Exception {
      RebuildOptions options = buildOptions();
      AlterTableAction action = (AlterTableAction)alterAction;
      SqlCollection<SqlColumnDefinition> definitions = action.getColumnDefinitions();
      StringBuilder sql = new StringBuilder();
      switch (action.getAlterOption()) {
         case ADD_COLUMN:
            sql.append(((AddColumnAction)action).hasColumnKeyword() ? " ADD COLUMN " : " ADD ");
            sql.append(action.hasIfExistsForColumn() ? "IF NOT EXISTS " : "");
            for (SqlColumnDefinition definition : definitions) {
               sql.append(definition == definitions.get(0) ? "" : ", ").append(buildColumnDefinition(definition));
            }
            break;
         case ALTER_COLUMN:
            sql.append(" ALTER COLUMN ").append(buildColumnDefinition(definitions.get(0)));
            break;
         case DROP_COLUMN:
            sql.append(action.hasIfExistsForColumn() ? " DROP COLUMN IF EXISTS " : " DROP COLUMN ")
               .append(options.quoteIdentifier(definitions.get(0).ColumnName, this));
            break;
         case RENAME_TABLE:
            sql.append(" RENAME TO ").append(options.quoteIdentifier(((ReNameTableAction)action).getNameToTable().getName(), this));
            break;
         case RENAME_COLUMN:
            ReNameColumnAction rename = (ReNameColumnAction)action;
            sql.append(" RENAME COLUMN ").append(options.quoteIdentifier(rename.getSrcColumn().getColumnName(), this))
               .append(" TO ").append(options.quoteIdentifier(rename.getNameToColumn().getColumnName(), this));
            break;
         default:
            AddConstraintAction add = (AddConstraintAction)action;
            SqlBuilder builder = SqlBuilder.createBuilder(this);
            TableConstraint constraint = add.getConstraint();
            sql.append(" ADD ").append(add.getConstraintName() == null ? "" : "CONSTRAINT " + builder.buildTableFullName(add.getConstraintName()) + " ");
            sql.append(constraint.getConstraintType().name().replace('_', ' ')).append(" (");
            sql.append(constraint.getCheck() != null ? builder.buildExpr(constraint.getCheck()) : builder.buildColumns(constraint.getColumns())).append(')');
            break;
      }
      return sql.toString();
   }
}
