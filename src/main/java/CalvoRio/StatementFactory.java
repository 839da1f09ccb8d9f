/*
 * Turns SQL text or an already parsed SqlParser into a concrete StatementBase. The three-argument
 * entry point first offers the work to any StatementCreator stored in the model's
 * DbOptions.StatementFactory option. Otherwise it may double backslashes, then parses according to
 * mode: mode 1 parses query text that may hold several statements, and mode 4 builds a stored
 * procedure call. Each parsed statement goes through createStatement(model, parser, nested). That
 * method picks the first matching statement class from a fixed, ordered chain of parser checks.
 * Every statement it builds is given the source and parser, set to state 1, and prepared unless
 * flag bit 2 blocks it.
 */
package CalvoRio;

import cdata.sql.DbOptions;
import cdata.sql.Dialect;
import cdata.sql.ErrorSource;
import cdata.sql.SqlParser;
import cdata.sql.SqlPassThroughStatement;
import cdata.sql.SqlTable;
import cdata.sql.SqlUtilities;
import cdata.sql.StatementType;

/**
 * Creates a statement
 */
public class StatementFactory implements StatementCreator {
  /**
   * Default constructor
   */
  public StatementFactory() { 
  }
  /**
   * Creates a parsed statement against the specified source model.
   */
  @Override
  public StatementBase createStatement(PropertySource model, int mode, String sql) throws Exception {
    // Stays null when mode is neither 1 nor 4 or when parsing yields no statements, which leads to
    // the "Invalid statement" error below.
    StatementBase stmt = null;

    // Delegate to the DBOption
    StatementCreator creator = (StatementCreator)model.getDbOption(DbOptions.StatementFactory);
    // A delegate that returns null does not end the call; the built-in handling below still runs.
    if (creator != null) {
      stmt = creator.createStatement(model, mode, sql);
      if (stmt != null) 
        return stmt;
    }

    boolean direct = model.isDirectExecution();
    // EscapedSQL defaults to true, so backslashes are left alone unless the property turns it off.
    boolean escapedSql = model.getBooleanProperty("EscapedSQL", true);

    // Each backslash is doubled, so the text a\b becomes a\\b before parsing.
    if (!escapedSql && sql != null) {
      // Double every backslash.
      StringBuilder sb = new StringBuilder();
      for (int i = 0; i < sql.length(); i++) {
        char ch = sql.charAt(i);
        if (ch == '\\')
          sb.append('\\');
        sb.append(ch);
      }
      sql = sb.toString();
    }


    SqlParser p = null;
    Dialect d = model.getDialect();
    if (mode == 1) {

      SqlParser[] ps;
      // Text is parsed unless query passthrough is on and the ParseSql option is false; in that
      // case the whole text becomes one unparsed statement.
      if (!model.isQueryPassthrough() || model.getBooleanOption(DbOptions.ParseSql, true))
        ps = SqlParser.ParseAll(sql, d);
      else
        ps = new SqlParser[] {new SqlParser(sql, null, StatementType.UNPARSED)} ;

      if (ps.length == 1) {

        // p is kept for the parse-failure check and for the final parser assignment.
        p = ps[0];

        // Determine the statement:
        stmt = createStatement(model, ps[0]);

        // A table query supplies its own parser, and so does a statement on the local schema
        // (prepare gives its tables their names there).
        if (stmt instanceof TableQueryStatement || stmt instanceof StatementExecutor)
          p = stmt.getParser();
      }
      else if (ps.length > 1) {

        // With multistatements set under passthrough, the whole multi-statement text is handed on
        // as one unparsed statement.
        if (model.isPropertySet("multistatements") && model.isQueryPassthrough()) {

          p = new SqlParser(sql, null, StatementType.UNPARSED);
          
          stmt = createStatement(model, p);

        }
        else {

          // Only the first parser is checked for a failed parse below and stored on the
          // MultiStatement.
          p = ps[0];

          // Each child statement is created and, as its flags allow, prepared on its own before
          // being wrapped in one MultiStatement.
          StatementBase[] stmts = new StatementBase[ps.length];
          for (int i = 0; i < stmts.length; i++) 
            stmts[i] = createStatement(model, ps[i]);
          
          stmt = new MultiStatement(model, stmts);

        }

      }

    }
    else if (mode == 4) {
      stmt = new StoredProcedureStatement();
      // For example, "{call sp(1)}" is parsed with the dialect as "call sp(1)". The opening brace
      // is tested on trimmed text but the closing brace on the raw text, so a trailing space sends
      // the text to the SP-typed parser unchanged.
      if (sql != null && sql.length() > 2 && sql.trim().startsWith("{") && sql.endsWith("}")) 
        p = SqlParser.Parse(sql.substring(sql.indexOf('{') + 1, sql.length()-1).trim(), d);
      else 
        p = new SqlParser(sql, null, StatementType.SP);
    }

    if (stmt == null)
      throw ErrorFactory.create(ErrorSource.STMT, "Invalid statement for the command type specified. " + sql);

    // The stored parse failure is rethrown only for non-direct, non-passthrough, non-SP
    // statements; the others go ahead with whatever was parsed.
    if (!direct && !model.isQueryPassthrough() && !(p.getStatement() instanceof SqlPassThroughStatement)) 
      if (p != null && p.getFailedParseException() != null && p.getStatementType() != StatementType.SP) 
        throw p.getFailedParseException();


    // These values replace what the inner createStatement set. For a MultiStatement this is the
    // first parser, and for a table query it is the dialect-free reparse.
    stmt.setSource(model);
    stmt.parser = p;
    stmt.mode = mode;

    return stmt;
  }
  /**
   * Creates a statement from a pre-parsed SqlParser.
   */
  @Override
  public StatementBase createStatement(PropertySource model, SqlParser p) throws Exception {
    // Top-level statements are not nested, so they are not forced into TempTableStatement.
    return createStatement(model, p, false);
   
  }
  /**
   * Creates a statement from a pre-parsed SqlParser.
   */
  public StatementBase createStatement(PropertySource model, SqlParser p, boolean nested) throws Exception {
    boolean direct = model.isDirectExecution();
    boolean ap = model.getBooleanProperty("allowupdategrams", false);
    // The level of the statement.
    int level = 0;
    StatementBase stmt = null;


    // Delegate to the statement factory
    StatementCreator creator = (StatementCreator)model.getDbOption(DbOptions.StatementFactory);
    // A statement from the delegate skips the class chain but still gets state 1 and the same
    // prepare rule.
    if (creator != null) {
      stmt = creator.createStatement(model, p);
      if (stmt != null) {
        stmt.setState(1);
        
        // A statement is prepared when alwaysPrepare is set or bit value 2 is clear. For example,
        // flags 3 skip preparing unless alwaysPrepare is set, while flags 1 always prepare.
        if (model.alwaysPrepare() || (stmt.getFlags() & 2) == 0)
          stmt.prepare();

        return stmt;
      }
    }

    // The checks below run in priority order, so a parser that exposes several parts gets the
    // class of the first one that matches.
    if (ap && p.getXml() != null) {
      stmt = new UpdategramStatement();
    }
    else if (p.getCommit() != null && !model.getBooleanOption(DbOptions.SupportTransaction, false)) {
      stmt = new CommitStatement();
    }
    else if (p.getRollback() != null  && !model.getBooleanOption(DbOptions.SupportTransaction, false)) {
      stmt = new RollbackStatement();
    }
    else if (p.getReplicate() != null) {
      stmt = new ReplicateStatement();
    }
    else if (p.getKill() != null) {
      stmt = new KillStatement();
    }
    else if (p.getMetaQuery() != null) {
      stmt = new MetaQueryStatement();
    }
    else if (p.getMemoryQuery() != null) {
      stmt = new MemoryQueryStatement();
    }
    else if (p.getLoadMemoryQuery() != null) {
      stmt = new LoadMemoryQueryStatement();
    }
    else if (p.getExplainStatement() != null) {
      stmt = new ExplainQuery();
    }
    else if (p.getReset() != null) {
      stmt = new ResetStatement();
    }
    else if (isTableQuery(model, p)) {
      // p is reassigned so that setParser below stores the reparsed, dialect-free parser.
      stmt = new TableQueryStatement();

      // Reparse the original query without a dialect.
      if (model.getDialect() != null)
        p = SqlParser.Parse(p.getOriginal());
    }
    else if (direct) {
      // Direct execution overrides every ordinary statement kind but not the special statements or
      // table queries above.
      stmt = new DirectStatement(); 
    }
    else if (level == 0) {
      // Cache and temp table targets are chosen by the statement's table name before its kind is
      // examined. A nested call always yields TempTableStatement unless the target is a cache
      // table.
      if (isCacheTableQuery(p))
        stmt = new CacheTableStatement();
      else if (isTempTableQuery(p) || nested)  
        stmt = new TempTableStatement(); 
      else if (p.getCache() != null)
        stmt = new CacheStatement(); 
      else if (p.getCheckCache() != null) 
        stmt = new CheckCacheStatement();
      else if (p.getSelect() != null) {
        // Among SELECTs, FROM LAST wins first, then scope-identity queries, and then dual-table
        // queries when IncludeDualTable is on.
        if (p.getSelect().getFromLast()) 
          stmt = new FromLastSelectStatement();
        else if (SqlUtilities.isScopeIdentityQuery(p)) 
          stmt = new ScopeIdentityStatement();
        else if (model.getBooleanProperty("IncludeDualTable", false) && TableNames.isDualTable(null, null, p.getSelect().getTableName())) 
          stmt = new DualTableStatement();
        else 
          stmt = new SelectStatement(); 
      }
      else if (p.getUpdate() != null)
        stmt = new QueryWriteOperation();
      else if (p.getInsert() != null) {
        // An INSERT whose source is a SELECT is handled separately from a plain VALUES insert.
        if (p.getInsert().getSelect() != null)
          stmt = new InsertSelectStatement();
        else
          stmt = new InsertCommand();
      }
      else if (p.getDelete() != null)
        stmt = new DeleteOperation();
      else if (p.getUpsert() != null) 
        stmt = new UpsertStatement();
      else if (p.getMerge() != null) 
        stmt = new MergeStatement();
      else if (p.getExec() != null)
        stmt = new ExecStatement();
      else if (p.getGetDeleted() != null)
        stmt = new GetDeletedStatement();
      else if (p.getCreateSchema() != null)
        stmt = new CreateSchemaStatement();
      else if (p.getDropSchema() != null)
        stmt = new DropSchemaStatement();
      else if (p.getCreateTable() != null) 
        stmt = new CreateTableStatement();
      else if (p.getDrop() != null) {
        // Dropping a local view
        if (StringUtil2.matches(p.getDrop().dropTargetType(), "LOCAL VIEW"))
          stmt = new ViewStatement();
        else
          stmt = new DropStatement();
      }
      else if (p.getAlterTable() != null)
        stmt = new AlterTableStatement();
      else if (p.getTruncate() != null)
      stmt = new TruncateStatement();
      else if (model.getBooleanProperty("autocache", false)) 
        stmt = new CacheStatement();
      else if (p.IsStoredProcedure())
        stmt = new StoredProcedureStatement(); 
      else if (p.getCreateView() != null || p.getAlterView() != null) 
        stmt = new ViewStatement();
      else if (p.getNativeExecuteStatement() != null) 
        stmt = new NativeExecuteStatement();
      else if (model.isQueryPassthrough() || (p.getStatement() instanceof SqlPassThroughStatement))  
        stmt = new PassThroughStatement();
      else if (p.getUseStatement() != null) 
        stmt = new UseStatement();
    }
    
    if (stmt == null) {
      // A recorded parse failure is reported ahead of the generic message, because it explains why
      // no branch matched.
      if (p.failedParseException != null)
        throw p.failedParseException;
      else
        throw ErrorFactory.create(ErrorSource.STMT, "Invalid statement for the command type specified. " + p.getOriginal());
    }

    stmt.setSource(model);
    stmt.setParser(p);
    // State is set before prepare so that prepare runs on a statement that already has its source
    // and parser.
    stmt.setState(1);

    if (model.alwaysPrepare() || (stmt.getFlags() & 2) == 0)
      stmt.prepare();

    return stmt;
  }
  /**
   * Determines if the query selects from a table that TableNames treats as a query table.
   */
  private static boolean isTableQuery(PropertySource model, SqlParser p) {
    // Only SELECTs are considered. The table is resolved first, so the catalog, schema and name
    // checked are those of the resolved table.
    if (p.getSelect() != null) {
      SqlTable t = p.getSelect().getTable();
      if (t != null) {
        t = t.resolve();
        String tName = t.getName();
        if (!StringUtil2.isNullOrEmpty(tName) && TableNames.isQueryTable(t.getCatalog(), t.getSchema(), tName)) 
          return true;
      }
    }
    return false;
  }
  /**
   * Determines if the query is targeted at a cache table.
   */
  private static boolean isCacheTableQuery(SqlParser p) {
    // Parsers with no statement object, such as unparsed ones, are never cache or temp table
    // queries.
    if (p.getStatement() == null)
      return false;

    String tName = p.getStatement().getTableName();
    return (tName != null) && SqlUtilities.isCacheTable(tName);
  }
  /**
   * Determines if the query is targeted at a temp table.
   */
  private static boolean isTempTableQuery(SqlParser p) {
    if (p.getStatement() == null)
      return false;

    String tName = p.getStatement().getTableName();
    return (tName != null) && SqlUtilities.isTempTable(tName);
  }
 
}
