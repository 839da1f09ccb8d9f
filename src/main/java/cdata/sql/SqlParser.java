/*
 * Turns SQL text into statement objects and keeps each one with its source text and a statement
 * type. Parse wraps parse, which treats text starting with '<' as XML, lets the dialect try first,
 * and otherwise dispatches on the first keyword before SqlTableParser.parseRemainder handles what
 * follows. ParseAll splits text into statements with the tokenizer and parses each piece
 * separately. The static normalize then rewrites a parsed statement in place.
 */
package cdata.sql;

import java.util.ArrayList;
import java.util.List;

import CalvoRio.ErrorMessages;
import core.SqlTableParser;

/**
 * A statement with the text it came from. Parse and ParseAll never throw on a syntax error: the
 * error is kept in failedParseException, the statement stays null and the text is kept. The
 * typed getters return the statement when it is of their kind, else null.
 */
public class SqlParser implements Cloneable {
   /**
    * The syntax error of the text, or null.
    */
   public Exception failedParseException;
   /**
    * Null for a parser built from a statement; getOriginal then writes the statement back instead.
    */
   private final String original;
   private SqlStatement statement;
   /**
    * Set by typeOf for parsed or wrapped statements, set to UNPARSED on a parse failure, or taken
    * as given by the text constructor.
    */
   private StatementType statementType;

   /**
    * Wraps a statement built or changed in code; its text is the statement written back.
    */
   public SqlParser(SqlStatement statement) {
      this.original = null;
      this.statement = statement;
      // A null or unrecognised statement gets UNPARSED.
      this.statementType = typeOf(statement);
   }

   /**
    * Text that is not parsed: UNPARSED text is passed on as it is (a SqlPassThroughStatement), SP
    * text names a stored procedure.
    */
   public SqlParser(String sql, Dialect dialect, StatementType statementType) {
      this.original = sql;
      this.statementType = statementType;
      // For any type other than UNPARSED the statement stays null, so getOriginal returns the text
      // and every typed getter returns null.
      this.statement = statementType == StatementType.UNPARSED ? new SqlPassThroughStatement(sql, dialect) : null;
   }

   private SqlParser(String sql) {
      // statement and statementType stay null until Parse sets them.
      this.original = sql;
   }

   public static SqlParser Parse(String sql) {
      return Parse(sql, null);
   }

   /**
    * Parses one statement; only ';' may follow it. The dialect is offered the text first.
    */
   public static SqlParser Parse(String sql, Dialect dialect) {
      SqlParser parser = new SqlParser(sql);
      try {
         // typeOf runs only after parse succeeds; any exception, not only a syntax error, ends up
         // in the catch.
         parser.statement = parse(sql, dialect);
         parser.statementType = typeOf(parser.statement);
      } catch (Exception e) {
         parser.failedParseException = e;
         // statement stays null here because the assignment above never completed.
         parser.statementType = StatementType.UNPARSED;
      }
      return parser;
   }

   public static SqlParser[] ParseAll(String sql) {
      return ParseAll(sql, null);
   }

   /**
    * One parser for each statement of the text, split at each ';' outside parentheses, strings and
    * comments.
    */
   public static SqlParser[] ParseAll(String sql, Dialect dialect) {
      List<SqlParser> parsers = new ArrayList<SqlParser>();
      // Null text is treated as empty, which leaves no pieces and falls through to parsing the
      // empty text once.
      String text = sql == null ? "" : sql;
      int start = 0;
      // XML text is never split; the whole of it goes to the final add.
      if (!isXml(text)) {
         SqlTokenizer tokenizer = new SqlTokenizer(text);
         try {
            for (int depth = 0; !tokenizer.EOF(); ) {
               SqlToken token = tokenizer.NextToken();
               // Depth counts open parentheses so that a separator inside them does not split; a
               // stray ')' can take it below zero, and splits are still allowed then.
               depth += token.equals("(") ? 1 : token.equals(")") ? -1 : 0;
               if (token.IsEmpty() && depth <= 0) {
                  // The piece ends one character before the tokenizer position and the next piece
                  // starts at that position, so the separator character belongs to neither.
                  add(parsers, text.substring(start, tokenizer.currentPosition() - 1), dialect);
                  start = tokenizer.currentPosition();
               }
            }
         } catch (Exception e) {
            // An unterminated string or name: the rest is one statement, whose parse keeps the error.
         }
      }
      // The text after the last split becomes the last piece; this is the whole text when nothing
      // split or the tokenizer threw.
      add(parsers, text.substring(start), dialect);
      // When every piece was blank, the whole text is still parsed once, so the caller always gets
      // at least one parser.
      if (parsers.isEmpty()) {
         parsers.add(Parse(text, dialect));
      }
      return parsers.toArray(new SqlParser[0]);
   }

   private static void add(List<SqlParser> parsers, String sql, Dialect dialect) {
      // Blank pieces, such as the one after a trailing ';', are skipped; kept pieces are parsed
      // trimmed.
      if (sql.trim().length() > 0) {
         parsers.add(Parse(sql.trim(), dialect));
      }
   }

   private static boolean isXml(String sql) {
      return sql != null && sql.trim().startsWith("<");
   }

   private static SqlStatement parse(String sql, Dialect dialect) throws Exception {
      if (isXml(sql)) {
         return new SqlXmlStatement(sql.trim(), dialect);
      }
      SqlTokenizer tokenizer = new SqlTokenizer(sql);
      // A dialect that returns null declines, and the built-in dispatch handles the text.
      SqlStatement statement = dialect == null ? null : dialect.parse(tokenizer);
      if (statement == null) {
         statement = dispatch(tokenizer, dialect);
      }
      // Called for the statement from either path, with the tokenizer where that statement's parse
      // stopped.
      SqlTableParser.parseRemainder(statement, tokenizer);
      return statement;
   }

   /**
    * The statement its first words name.
    */
   private static SqlStatement dispatch(SqlTokenizer tokenizer, Dialect dialect) throws Exception {
      // A query is recognised first, so text that SqlTableParser sees as a SELECT never reaches
      // the keyword switch.
      if (SqlTableParser.isSelectAhead(tokenizer)) {
         return SqlTableParser.parseQuery(tokenizer, dialect);
      }
      // Peeks two tokens and then backtracks to start, so each statement constructor still sees
      // the tokenizer at the first keyword.
      SqlToken first = tokenizer.LookaheadToken2();
      int start = tokenizer.currentPosition();
      tokenizer.NextToken();
      SqlToken second = tokenizer.LookaheadToken2();
      tokenizer.Backtrack(start);
      // A quoted or empty first token maps to the empty string, which no case matches, so a quoted
      // word such as "INSERT" is not taken as a keyword and falls to the error.
      switch (first.WasQuoted || first.IsEmpty() ? "" : first.Value.toUpperCase()) {
         case "INSERT":
            return new SqlInsertStatement(tokenizer, dialect);
         case "UPSERT":
            return new SqlUpsertStatement(tokenizer, dialect);
         case "UPDATE":
            return new SqlUpdateStatement(tokenizer, dialect);
         case "DELETE":
            return new SqlDeleteStatement(tokenizer, dialect);
         case "EXEC":
         case "EXECUTE":
            return new SqlExecStatement(tokenizer, dialect);
         case "CALL":
            return new SqlCallStatement(tokenizer, dialect);
         case "{":
            // Consumes the '{' of the escape form; the closing '}' must follow the call or
            // EnsureNextToken fails.
            tokenizer.NextToken();
            SqlStatement call = new SqlCallStatement(tokenizer, dialect);
            tokenizer.EnsureNextToken("}");
            return call;
         case "CREATE":
            // The second word picks the class: SCHEMA and VIEW get their own, and any other word
            // is read as CREATE TABLE.
            return second.equals("SCHEMA") ? new SqlCreateSchemaStatement(tokenizer, dialect)
               : second.equals("VIEW") ? new SqlCreateViewStatement(tokenizer, dialect) : new SqlCreateTableStatement(tokenizer, dialect);
         case "ALTER":
            return second.equals("VIEW") ? new SqlAlterViewStatement(tokenizer, dialect) : new SqlAlterTableStatement(tokenizer, dialect);
         case "DROP":
            // DROP SCHEMA has its own class; every other DROP, DROP VIEW included, goes to
            // SqlDropStatement.
            return second.equals("SCHEMA") ? new SqlDropSchemaStatement(tokenizer, dialect) : new SqlDropStatement(tokenizer, dialect);
         case "TRUNCATE":
            return new SqlTruncateStatement(tokenizer, dialect);
         case "USE":
            return new SqlUseStatement(tokenizer, dialect);
         case "EXPLAIN":
            return new SqlExplainStatement(tokenizer, dialect);
         case "NATIVEEXECUTE":
            return new SqlNativeExecuteStatement(tokenizer, dialect);
         case "METAQUERY":
            return new SqlMetaQueryStatement(tokenizer, dialect);
         case "COMMIT":
         case "ROLLBACK":
         case "MERGE":
         case "CACHE":
         case "CHECKCACHE":
         case "GETDELETED":
         case "REPLICATE":
         case "KILL":
         case "RESET":
         case "MEMORYQUERY":
         case "LOADMEMORYQUERY":
            // These keywords share one class; typeOf later matches its command name against the
            // StatementType names.
            return new SqlCommandStatement(tokenizer, dialect);
         default:
            // Text that ends before any token gets the premature-end message; anything else
            // reports the offending token.
            throw tokenizer.MalformedSql(first.IsEmpty() ? ErrorMessages.get("Expected statement but statement ended prematurely.")
               : ErrorMessages.format("Unexpected token encountered: [{0}].", first.Value));
      }
   }

   private static StatementType typeOf(SqlStatement statement) {
      if (statement instanceof SqlQueryStatement || statement instanceof SqlExplainStatement || statement instanceof SqlMetaQueryStatement) {
         return StatementType.SELECT;
      } else if (statement instanceof SqlInsertStatement) {
         return StatementType.INSERT;
      } else if (statement instanceof SqlUpsertStatement) {
         return StatementType.UPSERT;
      } else if (statement instanceof SqlUpdateStatement) {
         return StatementType.UPDATE;
      } else if (statement instanceof SqlDeleteStatement) {
         return StatementType.DELETE;
      } else if (statement instanceof SqlExecStatement) {
         return StatementType.EXEC;
      } else if (statement instanceof SqlCallStatement) {
         return StatementType.CALL;
      } else if (statement instanceof SqlAlterTableStatement || statement instanceof SqlAlterViewStatement) {
         return StatementType.ALTERTABLE;
      } else if (statement instanceof SqlCreateTableStatement || statement instanceof SqlCreateViewStatement
         || statement instanceof SqlCreateSchemaStatement) {
         return StatementType.CREATE;
      } else if (statement instanceof SqlDropStatement || statement instanceof SqlDropSchemaStatement
         || statement instanceof SqlTruncateStatement) {
         return StatementType.DROP;
      } else if (statement instanceof SqlCommandStatement) {
         // A command whose name equals a StatementType constant name takes that type; otherwise it
         // falls through to UNPARSED.
         for (StatementType type : StatementType.values()) {
            if (type.name().equals(((SqlCommandStatement)statement).getCommand())) {
               return type;
            }
         }
      }
      return StatementType.UNPARSED;
   }

   public Exception getFailedParseException() {
      return failedParseException;
   }

   /**
    * The text parsed, or the statement written back when it was built in code.
    */
   public String getOriginal() {
      // original wins when present; with neither text nor a statement the result is null.
      return original != null || statement == null ? original : statement.toString();
   }

   public SqlStatement getStatement() {
      return statement;
   }

   public StatementType getStatementType() {
      return statementType;
   }

   /**
    * EXEC, CALL, {call ...} or text naming a stored procedure.
    */
   public boolean IsStoredProcedure() {
      return statementType == StatementType.EXEC || statementType == StatementType.CALL || statementType == StatementType.SP;
   }

   /**
    * A copy whose statement is a deep copy.
    */
   @Override
   public Object clone() {
      try {
         SqlParser copy = (SqlParser)super.clone();
         // super.clone shares the text, the type and failedParseException; only the statement is
         // deep-copied, so changes to the copy leave this one untouched.
         copy.statement = statement == null ? null : (SqlStatement)statement.clone();
         return copy;
      } catch (CloneNotSupportedException e) {
         // Cannot happen, because SqlParser implements Cloneable.
         throw new IllegalStateException(e);
      }
   }

   private <T> T as(Class<T> kind) {
      // isInstance is false for null, so after a failed parse every typed getter returns null.
      return kind.isInstance(statement) ? kind.cast(statement) : null;
   }

   private SqlCommandStatement command(String name) {
      SqlCommandStatement command = as(SqlCommandStatement.class);
      // equals is case-sensitive, so this relies on the exact spelling returned by getCommand.
      return command != null && command.getCommand().equals(name) ? command : null;
   }

   /**
    * The SELECT or the UNION.
    */
   public SqlQueryStatement getSelect() {
      return as(SqlQueryStatement.class);
   }

   public SqlInsertStatement getInsert() {
      return as(SqlInsertStatement.class);
   }

   public SqlUpsertStatement getUpsert() {
      return as(SqlUpsertStatement.class);
   }

   public SqlUpdateStatement getUpdate() {
      return as(SqlUpdateStatement.class);
   }

   public SqlDeleteStatement getDelete() {
      return as(SqlDeleteStatement.class);
   }

   public SqlCommandStatement getMerge() {
      return command("MERGE");
   }

   public SqlExecStatement getExec() {
      return as(SqlExecStatement.class);
   }

   public SqlCallStatement getCallable() {
      return as(SqlCallStatement.class);
   }

   public SqlDropStatement getDrop() {
      return as(SqlDropStatement.class);
   }

   public SqlDropSchemaStatement getDropSchema() {
      return as(SqlDropSchemaStatement.class);
   }

   public SqlCreateSchemaStatement getCreateSchema() {
      return as(SqlCreateSchemaStatement.class);
   }

   public SqlCreateTableStatement getCreateTable() {
      return as(SqlCreateTableStatement.class);
   }

   /**
    * CREATE VIEW; ALTER VIEW is getAlterView.
    */
   public SqlCreateViewStatement getCreateView() {
      // Excluded explicitly so that an ALTER VIEW never answers here, whatever the class
      // hierarchy.
      return statement instanceof SqlAlterViewStatement ? null : as(SqlCreateViewStatement.class);
   }

   public SqlAlterViewStatement getAlterView() {
      return as(SqlAlterViewStatement.class);
   }

   public SqlAlterTableStatement getAlterTable() {
      return as(SqlAlterTableStatement.class);
   }

   public SqlTruncateStatement getTruncate() {
      return as(SqlTruncateStatement.class);
   }

   public SqlUseStatement getUseStatement() {
      return as(SqlUseStatement.class);
   }

   public SqlExplainStatement getExplainStatement() {
      return as(SqlExplainStatement.class);
   }

   public SqlMetaQueryStatement getMetaQuery() {
      return as(SqlMetaQueryStatement.class);
   }

   public SqlNativeExecuteStatement getNativeExecuteStatement() {
      return as(SqlNativeExecuteStatement.class);
   }

   public SqlXmlStatement getXml() {
      return as(SqlXmlStatement.class);
   }

   public SqlCommandStatement getCommit() {
      return command("COMMIT");
   }

   public SqlCommandStatement getRollback() {
      return command("ROLLBACK");
   }

   public SqlCommandStatement getReset() {
      return command("RESET");
   }

   public SqlCommandStatement getKill() {
      return command("KILL");
   }

   public SqlCommandStatement getReplicate() {
      return command("REPLICATE");
   }

   public SqlCommandStatement getCache() {
      return command("CACHE");
   }

   public SqlCommandStatement getCheckCache() {
      return command("CHECKCACHE");
   }

   public SqlCommandStatement getGetDeleted() {
      return command("GETDELETED");
   }

   public SqlCommandStatement getMemoryQuery() {
      return command("MEMORYQUERY");
   }

   public SqlCommandStatement getLoadMemoryQuery() {
      return command("LOADMEMORYQUERY");
   }

   /**
    * Applies the normalizations the option set enables to this parser's statement.
    */
   public List<Exception> normalize(NormalizationOption option, CalvoRio.PropertySource connection) {
      // Forwards to the static form with the arguments reordered.
      return normalize(this, connection, option);
   }

   /**
    * Applies the enabled normalizations to the parser's statement in place and returns the errors
    * the normalizers collected (none are thrown). DummyTable gives a statement without a table the
    * placeholder table #dummy, so later steps can always walk getTable().getJoin(); the other
    * options run their normalizers through NormalizationDriver, with the connection's metadata.
    */
   public static List<Exception> normalize(SqlParser parser, CalvoRio.PropertySource connection, NormalizationOption option) {
      SqlStatement stmt = parser.getStatement();
      // Without a statement or an option set there is nothing to do, so an empty mutable list is
      // returned.
      if (stmt == null || option == null) {
         return new ArrayList<Exception>();
      }
      // Only a statement with no table gets the placeholder; a table that is already set is never
      // replaced.
      if (option.isEnabled(NormalizationOptions.DummyTable) && stmt.getTable() == null) {
         stmt.setTable(SqlTable.createBuilder("#dummy").build());
      }
      // Runs after the placeholder is set, so the normalizers already see the #dummy table.
      return CalvoRio.NormalizationDriver.normalize(stmt, connection, option);
   }
}
