package cdata.sql;

import CalvoRio.IdentifierQuoter;
import CalvoRio.StringUtil2;
import core.SqlTableParser;

/**
 * Column definitions and data types read and written the same way by every dialect.
 */
public class DialectUtilities {

   /**
    * " name type [[PRIMARY KEY] auto increment] [NOT NULL] [DEFAULT value]", starting with a space;
    * the name is quoted with the options. An auto-increment key is declared on its column, where
    * SQLite reads AUTOINCREMENT only after PRIMARY KEY.
    */
   public static String buildColumnDefinition(SqlColumnDefinition columnDef, RebuildOptions options) {
      StringBuilder sb = new StringBuilder(" ");
      sb.append(options.quoteIdentifierWithDot(IdentifierQuoter.quoteName(columnDef.ColumnName, options)));
      if (!StringUtil2.isNullOrEmpty(columnDef.DataType)) {
         sb.append(' ').append(appendDataType(columnDef.DataType, columnDef.ColumnSize, columnDef.Scale));
      }
      if (!StringUtil2.isNullOrEmpty(columnDef.AutoIncrement)) {
         sb.append(columnDef.IsKey ? " PRIMARY KEY " : " ").append(columnDef.AutoIncrement);
      }
      if (!columnDef.IsNullable) {
         sb.append(" NOT NULL");
      }
      if (!StringUtil2.isNullOrEmpty(columnDef.DefaultValue)) {
         sb.append(" DEFAULT ").append(columnDef.DefaultValue);
      }
      return sb.toString();
   }

   /**
    * type, type(size) or type(size,scale).
    */
   public static String appendDataType(String dataType, String size, String scale) {
      if (StringUtil2.isNullOrEmpty(size)) {
         return dataType;
      }
      return dataType + "(" + size + (StringUtil2.isNullOrEmpty(scale) ? "" : "," + scale) + ")";
   }

   /**
    * [COLUMN] name [type] [options], read with the grammar of SqlTableParser; the statement is not
    * needed, a definition keeping its default value as written.
    */
   public static SqlColumnDefinition parseColumnDefinition(SqlTokenizer tokenizer, SqlStatement statement, Dialect dialect) throws Exception {
      return SqlTableParser.parseColumnDefinition(tokenizer, dialect);
   }

   /**
    * A type name and the numbers in its parentheses; as parseColumnDefinition, the statement is not
    * needed.
    */
   public static DataTypeDefinition parseDataType(SqlTokenizer tokenizer, SqlStatement statement) throws Exception {
      return SqlTableParser.parseDataType(tokenizer);
   }

   /**
    * The name an identifier token stands for in the dialect.
    */
   public static String parseIdentifierName(SqlToken token, Dialect dialect) throws Exception {
      return dialect != null ? dialect.parseIdentifierName(token) : token.Value;
   }

   /**
    * NEGATE(x) written as -(x).
    */
   public static String buildNegateColumn(SqlFormulaColumn column, SqlBuilder builder) throws Exception {
      return "-(" + builder.buildExpr(column.getParameters().get(0)) + ")";
   }
}
