/*
 * Base for sub-query expression nodes that run a nested query and turn its result set into a
 * single value node. The constructor finds the first QueryConnector in the data-access chain,
 * which then prepares and executes the statement with the session's connection. Evaluation runs
 * the query, lets the subclass validate the result set and build the value, caches that value and
 * closes the result set unless the subclass keeps it open. open and prepare both evaluate, reusing
 * the cached value unless the node is not cacheable, was reset, or a subclass asks for
 * recomputation.
 */
package CalvoRio;

import cdata.sql.ColumnInfo;
import cdata.sql.ErrorRecord;
import cdata.sql.IDataAccess;
import cdata.sql.IResultSet;
import cdata.sql.MetaInfo;
import cdata.sql.SqlBuilder;
import cdata.sql.SqlParser;
import cdata.sql.SqlQueryStatement;
import cdata.sql.SqlStatement;
import cdata.sql.SqlSubQueryExpression;

import java.sql.Types;
import java.util.List;

public abstract class SubQueryBase extends AliasedTableExpression {
   private static final String unsupportedMessage = "Unsupported or wrong sub-query: ";
   protected static final String CARDINALITY_MESSAGE = "Cardinality violation: scalar sub-query returns more than one row. ";
   private SqlSubQueryExpression subQuery;
   /**
    * The first QueryConnector found in the data-access chain, or the constructor's connector when
    * the chain holds none; used to prepare and execute the sub-query.
    */
   private QueryConnector dataAccess;
   private QueryContext session;
   /**
    * Value from the last evaluation; null until evaluated, and cleared by reset, by open on a
    * non-cacheable node and at the start of each evaluation.
    */
   private ValueNode cachedResult;
   private String alias;
   /**
    * When false, every open discards the cached value so the sub-query runs again.
    */
   private boolean cacheable;
   /**
    * Marks a correlated sub-query; makes hasOuterReference true even when the filter has no outer
    * reference.
    */
   private boolean hasCorrelation;
   /**
    * Statement of the latest execution, used in the trace message and in the error text.
    */
   private SqlStatement lastStatement;

   SubQueryBase(SqlSubQueryExpression subQuery, String alias, FilterNode filter, boolean hasCorrelation, boolean cacheable, QueryConnector dataAccess, QueryContext session) {
      super(subQuery, filter, alias, alias);
      this.subQuery = subQuery;
      IDataAccess last = dataAccess.getDataAccess();

      // walk the chain to the first query connector
      try {
         // Follows getNext until a QueryConnector appears or the chain ends with null.
         while(last != null && !(last instanceof QueryConnector)) {
            last = last.getNext();
         }
      } catch (Exception ignored) {
      }

      this.dataAccess = last == null ? dataAccess : (QueryConnector)last;
      this.session = session;
      this.alias = alias;
      this.cacheable = cacheable;
      this.hasCorrelation = hasCorrelation;
   }

   protected abstract ColumnNode createSubQueryNode(SqlSubQueryExpression subQuery, String alias, FilterNode filter, boolean hasCorrelation, QueryConnector dataAccess, QueryContext session) throws Exception;

   protected abstract boolean isValidResult(IResultSet resultSet) throws Exception;

   protected abstract ValueNode createResultObject(IResultSet resultSet) throws Exception;

   private MetaInfo createDefaultMetaInfo(int columnIndex, int type) {
      // Fallback metadata that names the column after getAliasName() and the alias; the callers in
      // this class always pass type 12.
      return new MetaInfo(columnIndex, "", "", this.getAliasName(), this.getAliasName(), this.alias, this.alias, type, 0, 2000, 0, 0, false, false, false, true, true, false, false, null, null, null);
   }

   protected MetaInfo getColumnMetaInfo(int index, ColumnInfo subQueryColMeta) {
      // Without sub-query column info, falls back to default metadata; otherwise copies that info
      // under the alias.
      return subQueryColMeta == null ? this.createDefaultMetaInfo(index, Types.VARCHAR) : this.buildColumnMetaInfo(index, subQueryColMeta, this.alias);
   }

   protected MetaInfo buildColumnMetaInfo(int index, ColumnInfo subQueryColMeta, String alias) {
      // A null or empty table name or table alias becomes an empty string, and the given alias is
      // used for both name arguments.
      return MetaInfo.createFrom(index, SqlColumnUtils.isNullOrEmpty(subQueryColMeta.getTableName()) ? "" : subQueryColMeta.getTableName(), SqlColumnUtils.isNullOrEmpty(subQueryColMeta.getTableAlias()) ? "" : subQueryColMeta.getTableAlias(), alias, alias, subQueryColMeta);
   }

   protected MetaInfo getMetaInfo(int index, int type) throws Exception {
      // Ignores type and returns default metadata with type 12; subclasses can override it.
      return this.createDefaultMetaInfo(index, Types.VARCHAR);
   }

   protected QueryDefinition planStatement(SqlQueryStatement stmt, ExecOptions option) throws Exception {
      return this.dataAccess.prepare(this.session.getConnection(), new SqlParser(stmt), null, option);
   }

   protected boolean shouldRecompute(boolean outer) {
      // The base rule never forces recomputation, so a cached value is reused until reset, or open
      // on a non-cacheable node, clears it.
      return false;
   }

   /**
    * Prepares, logs the statement at INFO level, executes and lets the subclass validate; a
    * rejected result set becomes an error that quotes the SQL rebuilt from the statement. A valid
    * set is returned open for the caller to close.
    */
   protected IResultSet executeSubQuery(boolean closeable, int parentTrace) throws Exception {
      QueryDefinition queryDef = this.buildSubQueryStatement();
      this.lastStatement = queryDef.getQuery().getQuery().getStatement();
      ExecModel.getTracer(this.session.getConnection()).log(LogMessage.create("Preparing to execute correlated or scalar sub-query:\n\t" + this.lastStatement), TraceLevel.INFO);
      IResultSet resultSet = this.dataAccess.execute(queryDef, parentTrace, false);
      if (!this.isValidSet(resultSet)) {
         if (resultSet != null) {
            resultSet.close();
         }
         SqlBuilder sb = SqlBuilder.createBuilder();
         String stmt = sb.build(this.lastStatement);
         throw ErrorFactory.create(new ErrorRecord("Unsupported or wrong sub-query: " + stmt));
      } else {
         return resultSet;
      }
   }

   protected QueryContext getContext() {
      return this.session;
   }

   protected ValueNode getOrEvaluateResult(boolean outer) throws Exception {
      // outer is passed on to shouldRecompute and, as the closeable flag, to executeSubQuery.
      if (this.cachedResult != null && !this.shouldRecompute(outer)) {
         return this.cachedResult;
      } else {
         // Cleared first so that a failed execution leaves no stale value behind.
         this.cachedResult = null;
         IResultSet resultSet = null;

         ValueNode result;
         try {
            resultSet = this.executeSubQuery(outer, this.session.getTraceId());
            this.cachedResult = this.createResult(resultSet);
            result = this.cachedResult;
         } finally {
            // Closes the result set after the value is built, even when building throws, unless
            // keepsResultOpen says otherwise; if execution itself throws, resultSet is still null
            // and nothing is closed.
            if (resultSet != null && !this.keepsResultOpen()) {
               resultSet.close();
            }

         }

         return result;
      }
   }

   public boolean keepsResultOpen() {
      return false;
   }

   @Override
   public int getCardinality() {
      // Returns -99 before any evaluation, otherwise the cached value's cardinality.
      return this.cachedResult != null ? this.cachedResult.getCardinality() : ValueNode.UNKNOWN_CARDINALITY;
   }

   @Override
   public boolean hasOuterReference() {
      return this.getFilter() != null && this.getFilter().hasOuterReference() || this.hasCorrelation;
   }

   @Override
   public void replaceChild(ExpressionNode replaced, ExpressionNode replacement) {
   }

   @Override
   public List<ExpressionNode> getChildren() {
      // Returns null, not an empty list, so callers must handle null.
      return null;
   }

   @Override
   public boolean isScalar() {
      return true;
   }

   @Override
   public int compareResult(ValueNode other, QueryContext context) {
      try {
         // Two sub-query nodes compare equal (0) only when getSource returns the same object;
         // everything else, including a thrown exception, gives -1.
         return other instanceof SubQueryBase && this.getSource() == ((SubQueryBase)other).getSource() ? 0 : -1;
      } catch (Exception e) {
         return -1;
      }
   }

   @Override
   public void reset() throws Exception {
      // Forces the next open to run the sub-query again.
      this.cachedResult = null;
   }

   @Override
   public void init(QueryContext context) throws Exception {
   }

   @Override
   public ValueNode open(RowBuffer outer) throws Exception {
      // A non-cacheable node drops its previous value so each open reruns the query; a cacheable
      // one reuses it.
      if (!this.cacheable) {
         this.cachedResult = null;
      }

      return this.getOrEvaluateResult(false);
   }

   @Override
   public ValueNode prepare(RowBuffer outer) throws Exception {
      // prepare does the same work as open, so preparing already runs the sub-query.
      return this.open(outer);
   }

   @Override
   protected ColumnNode createCompiledPlan() throws Exception {
      // Hands the constructor's arguments to the subclass, with the connector found by the chain
      // walk.
      return this.createSubQueryNode(this.subQuery, this.alias, this.getFilter(), this.hasCorrelation, this.dataAccess, this.session);
   }

   @Override
   public MetaInfo getMetaInfoOrDefault(int columnIndex, int parentDiff) {
      MetaInfo meta = null;

      try {
         // parentDiff goes in as the type argument; a failure or a null result falls back to
         // default metadata.
         meta = this.getMetaInfo(columnIndex, parentDiff);
      } catch (Exception ignored) {
      }

      return meta != null ? meta : this.createDefaultMetaInfo(columnIndex, Types.VARCHAR);
   }

   private QueryDefinition buildSubQueryStatement() throws Exception {
      return this.planStatement(this.subQuery.getQuery(), null);
   }

   private boolean isValidSet(IResultSet resultSet) throws Exception {
      return this.isValidResult(resultSet);
   }

   private ValueNode createResult(IResultSet resultSet) throws Exception {
      return this.createResultObject(resultSet);
   }
}
