/*
 * Maps SQL function names to IFunction objects and decides whether each call runs client-side or
 * is pushed to the server. A lookup first asks an optional delegate service. It then consults a
 * static builtin table and a per-instance cache of server functions, built from the
 * ServerSideFunctions option plus globally registered ones. Last come local and registered tables
 * that a child resolver shares with its parent. init must run after construction to pick up the
 * delegate and the resolve mode, and withStatement does this for a per-statement copy.
 */
package CalvoRio;

import cdata.sql.DbOptions;
import cdata.sql.FunctionEvaluationContext;
import cdata.sql.ErrorSource;
import cdata.sql.IFunction;
import cdata.sql.IFunctionResolver;
import cdata.sql.IQueryEvaluation;
import cdata.sql.SQLQuery;
import cdata.sql.SqlCollection;
import cdata.sql.SqlColumn;
import cdata.sql.SqlExpression;
import cdata.sql.SqlFormulaColumn;
import cdata.sql.SqlGeneralColumn;
import cdata.sql.SqlJoin;
import cdata.sql.SqlParser;
import cdata.sql.SqlQueryStatement;
import cdata.sql.SqlSelectStatement;
import cdata.sql.SqlStatement;
import cdata.sql.SqlTable;
import cdata.sql.SqlUtilities;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.TreeMap;

public final class DefaultFunctionResolver implements IFunctionResolver {
  /**
   * Static and shared by every instance, with upper-case keys. The static initializer fills it
   * through registerBuiltins, and registerGlobal adds client-side functions to it.
   */
  private static TreeMap<String, IFunction> builtinFunctions;

  /**
   * Stays null until registerGlobal first receives a server-side function. It is read only when an
   * instance first builds its cache, so an instance that has already built its cache does not see
   * later additions.
   */
  private static List<IFunction> serverSideFunctions;

  /**
   * Built lazily by serverFunctions and never rebuilt afterwards.
   */
  private Hashtable<String, IFunction> serverFunctionCache;

  /**
   * Keyed by upper-case name. It is shared by reference with the parent or source resolver when
   * that table already exists; if it is null, each side creates its own on first registration.
   */
  private Hashtable<String, IFunction> localFunctions;

  /**
   * Holds functions added through register. lookup reads it only while fallbackEnabled is true,
   * and it is shared by reference in the same way as localFunctions.
   */
  private Hashtable<String, IFunction> registeredFunctions;

  private boolean fallbackEnabled = true;

  private SqlStatement statement;

  private final ConnectionSettings options;

  private IFunctionResolver delegate;

  /**
   * The resolve option used whenever a caller passes null. It defaults to WithoutPrecedence when
   * the option is unset, and stays null until init runs.
   */
  private String defaultResolveMode;

  private boolean separateParamsSupport;

  static {
    registerBuiltins();
  }

  public DefaultFunctionResolver(ConnectionSettings options) {
    this(options, null);
  }

  /**
   * Copies references, not contents, of the parent's tables. The delegate, the mode and the
   * statement stay unset until init or withStatement.
   */
  public DefaultFunctionResolver(ConnectionSettings options, DefaultFunctionResolver parent) {
    this.options = options;
    if (parent != null) {
      this.registeredFunctions = parent.registeredFunctions;
      this.localFunctions = parent.localFunctions;
    }
  }

  /**
   * Must run before lookup can rely on the delegate or the default mode, because neither
   * constructor calls it.
   */
  public void init() {
    this.delegate = (IFunctionResolver)this.options.getService(IFunctionResolver.class);
    this.defaultResolveMode = this.options.getOption(DbOptions.SourceResolvesFunctions, "WithoutPrecedence");
    this.separateParamsSupport = this.options.getOption(DbOptions.SupportServerFuncWithSeparateParams, false);
  }

  /**
   * Replaces the whole table, so calling this again discards any functions added through
   * registerGlobal.
   */
  public static void registerBuiltins() {
    builtinFunctions = MapFactory.createTreeMap();
    builtinFunctions.put("CASE", new CaseFunction());
    builtinFunctions.put("CAST", new CastFunction());
    builtinFunctions.put("ISNULL", new IsNullFunction());
    builtinFunctions.put("SCOPE_IDENTITY", new ScopeIdentityFunction());
    builtinFunctions.put("SYSTEM_VARIABLE", new SystemVariableFunction());
    // The streaming windows resolve by name; SelectBinder binds them to a WindowFunction, which
    // checks their arguments and computes them, so the entry is never evaluated itself.
    for (String name : new String[] { WindowFunction.TUMBLING_WINDOW, WindowFunction.HOPPING_WINDOW }) {
      builtinFunctions.put(name.toUpperCase(), new FunctionBase(name, java.sql.Types.OTHER, 0, Integer.MAX_VALUE) {
        public Object evaluate(FunctionEvaluationContext context, Object[] args) {
          throw new IllegalStateException(getName() + " is computed by its window");
        }
      });
    }
    registerAll(builtinFunctions);
  }

  /**
   * The scalar functions the engine evaluates itself, each under the name it gives itself.
   */
  private static void registerAll(TreeMap<String, IFunction> table) {
    FunctionProvider timeDate = new FunctionProvider("TimeDateFunctions");
    IFunction[] functions = { new AsinFunction(), new Atan2Function(), new DegreesFunction(), new ExpFunction(),
      new RandomFunction(), new LeftFunction(), new PositionFunction(), new IndexOfFunction(),
      new ReplaceFunction(), new ReplicateFunction(), new RegexpReplaceFunction(), new IsAlphabeticFunction(),
      new ToStringFunction(), new TextEncodeFunction(), new FormatFunction(), new JsonEscapeFunction(),
      new JsonSumFunction(), new DayOfYearFunction(), new DateTruncFunction(), new GetUtcDateFunction(),
      new QuarterEndFunction(), new TimeDiffFunction(timeDate), new ComparisonFunction(), new LocateFunction() };
    for (IFunction function : functions)
      table.put(function.getName().toUpperCase(), function);
  }

  /**
   * Returns a fresh, initialised resolver bound to query. It shares the local and registered
   * tables with this one and copies fallbackEnabled, but it builds its own server cache.
   */
  public DefaultFunctionResolver withStatement(SqlStatement query) {
    DefaultFunctionResolver copy = new DefaultFunctionResolver(this.options);
    copy.init();
    copy.localFunctions = this.localFunctions;
    copy.registeredFunctions = this.registeredFunctions;
    copy.fallbackEnabled = this.fallbackEnabled;
    copy.statement = query;
    return copy;
  }

  /**
   * A null or nameless function is ignored. Server-side functions join the global list and reach
   * an instance only when that instance first builds its cache; other functions overwrite any
   * builtin with the same upper-case name.
   */
  public static void registerGlobal(IFunction function) {
    String name = (function == null) ? null : function.getName();
    if (StringUtil2.isNullOrEmpty(name))
      return; 
    String key = name.toUpperCase();
    if (function.isServerSideFunction()) {
      if (serverSideFunctions == null)
        serverSideFunctions = new ArrayList<IFunction>(); 
      serverSideFunctions.add(function);
    } else {
      builtinFunctions.put(key, function);
    } 
  }

  /**
   * A later registration with the same upper-case name replaces the earlier one.
   */
  public void registerLocal(IFunction function) {
    String name = (function == null) ? null : function.getName();
    if (StringUtil2.isNullOrEmpty(name))
      return; 
    String key = name.toUpperCase();
    if (this.localFunctions == null)
      this.localFunctions = new Hashtable<String, IFunction>(); 
    this.localFunctions.put(key, function);
  }

  public void setFallbackEnabled(boolean enabled) {
    this.fallbackEnabled = enabled;
  }

  // mode 1 looks up client-side functions, mode 2 server-side functions, mode 0 either
  @Override
  public IFunction lookup(String functionName, int mode, String resolveOption) {
    // A null option falls back to the mode read in init.
    if (resolveOption == null)
      resolveOption = this.defaultResolveMode; 
    IFunction function = null;
    // Exceptions from the delegate are swallowed, and resolution continues with this resolver's
    // own tables.
    if (this.delegate != null)
      try {
        function = this.delegate.lookup(functionName, mode, resolveOption);
        if (function != null)
          return function; 
      } catch (Exception exception) {} 
    Hashtable<String, IFunction> functions = serverFunctions();
    // Every table is keyed in upper case, so "isnull" still finds the ISNULL builtin.
    String key = functionName.toUpperCase();
    if (mode == 1) {
      if (builtinFunctions.containsKey(key))
        return builtinFunctions.get(key); 
    } else if (mode == 2) {
      // In mode 2 a configured server function wins. Failing that, FullFunction makes a
      // placeholder for any name, and UnregisteredFunction does so only for names that are not
      // builtins.
      if (functions.containsKey(key))
        return functions.get(key); 
      if (StringUtil2.textEquals("FullFunction", resolveOption))
        return createPlaceholderFunction(functionName); 
      if (StringUtil2.textEquals("UnregisteredFunction", resolveOption) && !builtinFunctions.containsKey(key))
        return createPlaceholderFunction(functionName); 
    } else if (mode == 0) {
      // In mode 0, WithoutPrecedence prefers builtins over server functions, Disable ignores
      // server functions, and any other option prefers server functions.
      if (StringUtil2.textEquals("WithoutPrecedence", resolveOption)) {
        if (builtinFunctions.containsKey(key))
          return builtinFunctions.get(key); 
        if (functions.containsKey(key))
          return functions.get(key); 
      } else if (StringUtil2.textEquals("Disable", resolveOption)) {
        if (builtinFunctions.containsKey(key))
          return builtinFunctions.get(key); 
      } else {
        if (functions.containsKey(key))
          return functions.get(key); 
        if (builtinFunctions.containsKey(key))
          return builtinFunctions.get(key); 
      } 
    } 
    // Reached when no table above matched. Local functions are tried first, and registered ones
    // only if nothing local matched and fallback is on.
    if (this.localFunctions != null && this.localFunctions.containsKey(key))
      function = this.localFunctions.get(key); 
    if (function == null && this.fallbackEnabled && this.registeredFunctions != null && this.registeredFunctions.containsKey(key))
      function = this.registeredFunctions.get(key); 
    if (function != null) {
      // A client-side lookup (mode 1) rejects a function that is server-side.
      if (mode == 1 && function.isServerSideFunction())
        return null; 
      if (mode == 2 && !function.isServerSideFunction())
        return function; 
    } 
    return function;
  }

  @Override
  public IFunction resolveFunction(SqlFormulaColumn column, boolean clientSideExpected) throws Exception {
    if (this.delegate != null) {
      IFunction function = this.delegate.resolveFunction(column, clientSideExpected);
      if (function != null)
        return function; 
    } 
    IQueryEvaluation evaluation = null;
    // Query evaluation is fetched only when a server-side result is acceptable. With
    // clientSideExpected it stays null, so the pushdown check skips canExecute.
    if (!clientSideExpected)
      evaluation = this.options.getQueryEvaluation(); 
    return resolveColumnFunction(this, evaluation, this.statement, column, this.defaultResolveMode);
  }

  @Override
  public void register(IFunction function) throws Exception {
    String name = (function == null) ? null : function.getName();
    if (StringUtil2.isNullOrEmpty(name))
      return; 
    String key = name.toUpperCase();
    // Uniqueness is checked through the full mode 0 lookup, delegate included, so a name that
    // lookup already knows, such as a builtin, is rejected. With fallback disabled, earlier
    // registered functions are not seen, and the new one replaces them.
    IFunction existing = lookup(name, 0, this.defaultResolveMode);
    if (existing != null)
      throw ErrorFactory.create(ErrorSource.SQL, "The function '{0}' already exists.", new Object[] { name }); 
    if (this.registeredFunctions == null)
      this.registeredFunctions = new Hashtable<String, IFunction>(); 
    this.registeredFunctions.put(key, function);
  }

  public Hashtable<String, IFunction> serverFunctions() {
    int j;
    if (this.serverFunctionCache == null) {
      this.serverFunctionCache = new Hashtable<String, IFunction>();
      // Configured names map to placeholders. Entries from the global list are added afterwards
      // and overwrite a configured placeholder of the same name.
      String[] configuredNames = this.options.getOption(DbOptions.ServerSideFunctions, (String[]) null);
      for (j = 0; configuredNames != null && j < configuredNames.length; j++) {
        String key = configuredNames[j].toUpperCase();
        if (!this.serverFunctionCache.containsKey(key))
          this.serverFunctionCache.put(key, createPlaceholderFunction(key)); 
      } 
      if (serverSideFunctions != null)
        for (j = 0; j < serverSideFunctions.size(); j++) {
          IFunction serverFunction = serverSideFunctions.get(j);
          if (serverFunction != null) {
            String name = serverFunction.getName();
            if (!StringUtil2.isNullOrEmpty(name))
              this.serverFunctionCache.put(name.toUpperCase(), serverFunction); 
          } 
        }  
    } 
    return this.serverFunctionCache;
  }

  public boolean supportsSeparateParams() {
    return this.separateParamsSupport;
  }

  /**
   * clientSideOption selects the strategy. Disable resolves known names directly. FullFunction, on
   * a real table or when no-table queries are supported, takes the server lookup or else a
   * placeholder. Any other option lets the pushdown check choose between mode 2 and mode 1, and
   * UnregisteredFunction turns a miss into a generic function.
   */
  public static IFunction resolveColumnFunction(DefaultFunctionResolver resolver, IQueryEvaluation evaluator, SqlStatement statement, SqlFormulaColumn expr, String clientSideOption) throws Exception {
    String name = expr.getColumnName();
    boolean supportNoTable = resolver.options.getOption(DbOptions.SupportNoTableQuery, false);
    SqlTable table = (statement == null) ? null : statement.getTable();
    // No statement, no table, or a table that SqlUtilities reports as no-table all count as a
    // no-table query.
    boolean isNoTable = (statement == null || table == null || SqlUtilities.isNoTable(table.getName()));
    IFunction function = null;
    if (clientSideOption != null && clientSideOption.equalsIgnoreCase("Disable")) {
      function = resolveNamedFunction(resolver, name, isNoTable);
    } else if (clientSideOption != null && clientSideOption.equalsIgnoreCase("FullFunction") && (!isNoTable || supportNoTable)) {
      // A server lookup that throws is ignored, so the placeholder is used instead.
      try {
        function = resolver.lookup(name, 2, null);
      } catch (Exception exception) {}
      if (function == null)
        function = createPlaceholderFunction(name); 
    } else {
      if (isPushableToServer(resolver, evaluator, statement, expr)) {
        function = resolver.lookup(name, 2, null);
      } else {
        function = resolver.lookup(name, 1, null);
      } 
      if (function == null && clientSideOption != null && clientSideOption.equalsIgnoreCase("UnregisteredFunction") && (!isNoTable || supportNoTable))
        function = new GenericFunction(name.toUpperCase(), -99, 0, 1000); 
    } 
    return function;
  }

  /**
   * A known client-only function gives false, and a known server-side aggregate gives true at
   * once; an unknown name passes on. The column is then rejected if the evaluator lists it as
   * unsupported for the whole statement, or if it has an aggregate parameter. Finally every nested
   * formula parameter must pass the same check recursively.
   */
  private static boolean isPushableToServer(DefaultFunctionResolver resolver, IQueryEvaluation evaluator, SqlStatement statement, SqlFormulaColumn column) throws Exception {
    IFunction function = resolver.lookup(column.getColumnName(), 0, null);
    if (function != null)
      if (function.isServerSideFunction()) {
        if (function.isAggregateFunction())
          return true; 
      } else {
        return false;
      }  
    if (evaluator != null && statement != null) {
      // The statement is parsed again on every call, including each recursive call for a nested
      // parameter.
      SQLQuery query = new SQLQuery(new SqlParser(statement), AbstractDriverAccess.COMMAND_TYPE_1);
      ConnectionStatement connectionStmt = new ConnectionStatement(resolver.options, query);
      List unsupported = evaluator.canExecute(connectionStmt).getUnsupportedElements();
      if (unsupported != null && unsupported.contains(column))
        return false; 
    } 
    if (hasAggregateParam(resolver, column, resolver.supportsSeparateParams(), statement))
      return false; 
    for (SqlExpression parameter : column.getParameters()) {
      if (parameter instanceof SqlFormulaColumn && !isPushableToServer(resolver, evaluator, statement, (SqlFormulaColumn)parameter))
        return false; 
    } 
    return true;
  }

  /**
   * Only plain column parameters are examined. Without separate-parameter support, columns from
   * two different table aliases give true, e.g. f(a.x, b.y). Each column is also traced through a
   * subquery alias, and a column that resolves to an aggregate formula, such as an inner SUM,
   * gives true as well.
   */
  private static boolean hasAggregateParam(IFunctionResolver resolver, SqlFormulaColumn column, boolean supportsSeparateParams, SqlStatement query) {
    IFunction function;
    String alias = null;
    SqlCollection parameters = column.getParameters();
    for (int idx = 0; idx < parameters.size(); idx++) {
      SqlExpression parameter = (SqlExpression)parameters.get(idx);
      if (parameter instanceof SqlGeneralColumn) {
        SqlGeneralColumn col = (SqlGeneralColumn)parameter;
        SqlTable table = col.getTable();
        if (table != null && !supportsSeparateParams)
          if (alias != null) {
            if (!StringUtil2.textEquals(alias, table.getAlias()))
              return true; 
          } else {
            alias = table.getAlias();
          }  
        SqlExpression resolved = resolveColumnReference(col, query);
        if (resolved instanceof SqlFormulaColumn) {
          SqlFormulaColumn formulaCol = (SqlFormulaColumn)resolved;
          function = resolver.lookup(formulaCol.getColumnName(), 0, null);
          if (function != null && function.isAggregateFunction())
            return true; 
        } 
      } 
    } 
    return false;
  }

  /**
   * Maps a column qualified by a subquery alias to the subquery's select column with the same
   * column alias. FROM tables are searched before joins, and every other case returns the column
   * unchanged.
   */
  private static SqlExpression resolveColumnReference(SqlGeneralColumn col, SqlStatement query) {
    if (!(query instanceof SqlSelectStatement))
      return col; 
    if (col.getTable() == null || StringUtil2.isNullOrEmpty(col.getTable().getAlias()))
      return col; 
    String tableAlias = col.getTable().getAlias();
    SqlCollection tables = ((SqlSelectStatement)query).getTables();
    int counter;
    for (counter = 0; counter < tables.size(); counter++) {
      SqlTable table = (SqlTable)tables.get(counter);
      if (table.isNestedQueryTable() && StringUtil2.textEquals(table.getAlias(), tableAlias)) {
        SqlQueryStatement subquery = table.getQuery();
        SqlColumn column = findColumnByAlias(col.getAlias(), subquery.getColumns());
        if (column != null)
          return column; 
      } 
    } 
    SqlCollection joins = ((SqlSelectStatement)query).getJoins();
    for (counter = 0; counter < joins.size(); counter++) {
      SqlJoin join = (SqlJoin)joins.get(counter);
      if (join.getTable().isNestedQueryTable() && StringUtil2.textEquals(join.getTable().getAlias(), tableAlias)) {
        SqlQueryStatement subquery = join.getTable().getQuery();
        SqlColumn column = findColumnByAlias(col.getAlias(), subquery.getColumns());
        if (column != null)
          return column; 
      } 
    } 
    return col;
  }

  /**
   * Compares aliases with textEquals and returns the first match. An empty alias or an empty list
   * gives null.
   */
  private static SqlColumn findColumnByAlias(String columnAlias, SqlCollection<SqlColumn> columns) {
    if (StringUtil2.isNullOrEmpty(columnAlias) || columns == null || columns.size() == 0)
      return null; 
    for (int counter = 0; counter < columns.size(); counter++) {
      if (StringUtil2.textEquals(columnAlias, (columns.get(counter)).getAlias()))
        return columns.get(counter); 
    } 
    return null;
  }

  @Override
  public boolean isServerSideFunction(SqlTable table, SqlFormulaColumn column, boolean clientSideExpected) {
    if (this.delegate != null && this.delegate.isServerSideFunction(table, column, clientSideExpected))
      return true; 
    try {
      IFunction function = resolveFunction(column, clientSideExpected);
      return (function != null && function.isServerSideFunction());
    } catch (Exception exception) {
      return false;
    } 
  }

  /**
   * Builds fresh instances for the listed names. Aggregates receive the negation of
   * performLocally, which is true when the statement has a real table. Any other name goes to a
   * client-side lookup.
   */
  private static IFunction resolveNamedFunction(IFunctionResolver resolver, String name, boolean performLocally) throws Exception {
    if (name.equalsIgnoreCase("CAST"))
      return new CastFunction(); 
    if (name.equalsIgnoreCase("CASE"))
      return new CaseFunction(); 
    if (name.equalsIgnoreCase("ISNULL"))
      return new IsNullFunction(); 
    if (name.equalsIgnoreCase("COUNT"))
      return new CountFunction(!performLocally); 
    if (name.equalsIgnoreCase("BIG_COUNT"))
      return new BigCountFunction(!performLocally); 
    if (name.equalsIgnoreCase("SUM"))
      return new SumFunction(!performLocally); 
    if (name.equalsIgnoreCase("AVG"))
      return new AvgFunction(!performLocally); 
    if (name.equalsIgnoreCase("MIN"))
      return new MinAggregateFunction(!performLocally); 
    if (name.equalsIgnoreCase("MAX"))
      return new MaxFunction(!performLocally); 
    if (name.equalsIgnoreCase("STRING_AGG"))
      return new StringAggFunction(!performLocally); 
    return resolver.lookup(name, 1, null);
  }

  /**
   * Unlike resolveNamedFunction, this builds aggregates with false and does not list STRING_AGG.
   * The table lookup uses the name as passed, while the table's keys are upper case.
   */
  public static IFunction builtinByName(String upperName) {
    if (upperName.equalsIgnoreCase("CAST"))
      return new CastFunction(); 
    if (upperName.equalsIgnoreCase("CASE"))
      return new CaseFunction(); 
    if (upperName.equalsIgnoreCase("ISNULL"))
      return new IsNullFunction(); 
    if (upperName.equalsIgnoreCase("COUNT"))
      return new CountFunction(false); 
    if (upperName.equalsIgnoreCase("BIG_COUNT"))
      return new BigCountFunction(false); 
    if (upperName.equalsIgnoreCase("SUM"))
      return new SumFunction(false); 
    if (upperName.equalsIgnoreCase("AVG"))
      return new AvgFunction(false); 
    if (upperName.equalsIgnoreCase("MIN"))
      return new MinAggregateFunction(false); 
    if (upperName.equalsIgnoreCase("MAX"))
      return new MaxFunction(false); 
    if (builtinFunctions.containsKey(upperName))
      return builtinFunctions.get(upperName); 
    return null;
  }

  /**
   * Known aggregates and special forms get fixed descriptors. Any other name becomes a generic
   * function whose return type is borrowed from a builtin of that exact name when that builtin
   * reports something other than -99.
   */
  public static IFunction createPlaceholderFunction(String name) {
    IFunction function;
    if (name.equalsIgnoreCase("SUM")) {
      function = new GenericFunction("SUM", -99, 1, 1, true);
    } else if (name.equalsIgnoreCase("AVG")) {
      function = new GenericFunction("AVG", -99, 1, 1, true);
    } else if (name.equalsIgnoreCase("MIN")) {
      function = new GenericFunction("MIN", -99, 1, 1, true);
    } else if (name.equalsIgnoreCase("MAX")) {
      function = new GenericFunction("MAX", -99, 1, 1, true);
    } else if (name.equalsIgnoreCase("COUNT")) {
      function = new GenericFunction("COUNT", java.sql.Types.INTEGER, 0, 1, true);
    } else if (name.equalsIgnoreCase("COUNT_BIG")) {
      function = new GenericFunction("COUNT_BIG", java.sql.Types.BIGINT, 1, 1, true);
    } else if (name.equalsIgnoreCase("COUNT_DISTINCT")) {
      function = new GenericFunction("COUNT_DISTINCT", java.sql.Types.INTEGER, 1, 1, true);
    } else if (name.equalsIgnoreCase("STRING_AGG")) {
      function = new GenericFunction("STRING_AGG", java.sql.Types.VARCHAR, 1, 1, true);
    } else if (name.equalsIgnoreCase("CASE")) {
      function = new CaseFunction(true);
    } else if (name.equalsIgnoreCase("CAST")) {
      function = new CastFunction(true);
    } else if (name.equalsIgnoreCase("EXPR")) {
      function = new ExprFunction(true);
    } else if (name.equalsIgnoreCase("ISNULL")) {
      function = new IsNullFunction(true);
    } else {
      int returnType = -99;
      if (builtinFunctions.containsKey(name)) {
        IFunction builtinFn = builtinFunctions.get(name);
        if (builtinFn != null && builtinFn.getReturnDataType(null) != -99)
          returnType = builtinFn.getReturnDataType(null); 
      } 
      function = new GenericFunction(name, returnType, 0, 255);
    } 
    return function;
  }
}
