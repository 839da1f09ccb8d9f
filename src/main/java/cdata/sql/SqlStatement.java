package cdata.sql;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Base of every parsed statement: its dialect, main table, select list or assignments, WHERE
 * clause, WITH clause, parameter markers and the comments found in its text. A subclass's clone()
 * builds an instance with a null dialect and calls copyFrom.
 */
public abstract class SqlStatement extends SqlNode {
   protected Dialect dialectProcessor;
   protected SqlTable table;
   protected SqlTable targetTable;
   protected String tableName;
   /**
    * Every parameter marker (and EXEC or CALL literal argument) in the order of the text.
    */
   protected SqlCollection<SqlValueExpression> values = new SqlCollection<SqlValueExpression>();
   private SqlCollection<SqlColumn> columns = new SqlCollection<SqlColumn>();
   private SqlConditionNode criteria;
   private SqlCollection<SqlCommonTableExpression> withClause;
   private List<String> comments = new ArrayList<String>();

   protected SqlStatement(Dialect dialect) {
      this.dialectProcessor = dialect;
   }

   public Dialect getDialectProcessor() {
      return dialectProcessor;
   }

   /**
    * The main table, or the target a DROP or EXEC names.
    */
   public SqlTable getTable() {
      return table != null ? table : targetTable;
   }

   public void setTable(SqlTable table) {
      this.table = table;
   }

   public String getTableName() {
      if (tableName != null) {
         return tableName;
      }
      SqlTable t = getTable();
      return t == null ? null : t.getName();
   }

   /**
    * The tables of the FROM clause, each with its join chain.
    */
   List<SqlTable> fromTables() {
      SqlTable t = getTable();
      return t == null ? Collections.<SqlTable>emptyList() : Collections.singletonList(t);
   }

   /**
    * The table of this statement, joined and nested ones included, whose alias (or name, when it
    * has none) is the one given, ignoring case; the main table for null, and null when none
    * matches.
    */
   public SqlTable getResolvedTable(String aliasOrName) {
      if (aliasOrName == null) {
         return getTable();
      }
      for (SqlTable t : fromTables()) {
         SqlTable found = findTable(t, aliasOrName);
         if (found != null) {
            return found;
         }
      }
      return null;
   }

   private static SqlTable findTable(SqlTable t, String aliasOrName) {
      for (; t != null; t = t.hasJoin() ? t.getJoin().getTable() : null) {
         if (aliasOrName.equalsIgnoreCase(t.getAlias())) {
            return t;
         }
         SqlTable nested = t.isNestedJoinTable() ? findTable(t.getNestedJoin(), aliasOrName) : null;
         if (nested != null) {
            return nested;
         }
      }
      return null;
   }

   public SqlCollection<SqlColumn> getColumns() {
      return columns;
   }

   public void setColumns(SqlCollection<SqlColumn> columns) {
      this.columns = columns;
   }

   public SqlConditionNode getCriteria() {
      return criteria;
   }

   public void setCriteria(SqlConditionNode criteria) {
      this.criteria = criteria;
   }

   /**
    * ANDs a condition onto the WHERE clause.
    */
   public void addCondition(SqlConditionNode condition) {
      setCriteria(getCriteria() == null ? condition : new SqlCondition(getCriteria(), SqlLogicalOperator.And, condition));
   }

   /**
    * The WITH list; null when there is none.
    */
   public SqlCollection<SqlCommonTableExpression> getWithClause() {
      return withClause;
   }

   public void setWithClause(SqlCollection<SqlCommonTableExpression> withClause) {
      this.withClause = withClause;
   }

   /**
    * True when the FROM clause has a join or more than one table.
    */
   public boolean isJoinQuery() {
      List<SqlTable> tables = fromTables();
      for (SqlTable t : tables) {
         if (t.hasJoin() || t.isNestedJoinTable()) {
            return true;
         }
      }
      return tables.size() > 1;
   }

   /**
    * True when a table of the FROM clause has a CROSS or OUTER APPLY.
    */
   public boolean isCrossApply() {
      for (SqlTable t : fromTables()) {
         if (t.hasCrossApply()) {
            return true;
         }
      }
      return false;
   }

   public SqlCollection<SqlValueExpression> getParameterList() {
      return values;
   }

   public void setParameterList(SqlCollection<SqlValueExpression> values) {
      this.values = values;
   }

   public List<String> getComments() {
      return comments;
   }

   /**
    * Calls visit for the statement, then walks its parts.
    */
   @Override
   public void accept(ISqlQueryVisitor visitor) throws Exception {
      visitor.visit(this);
      super.accept(visitor);
   }

   /**
    * The statement as SQL text, written by SqlBuilder for its dialect.
    */
   @Override
   public String toString() {
      try {
         return SqlBuilder.createBuilder(getDialectProcessor()).build(this);
      } catch (Exception e) {
         throw new IllegalStateException(e.getMessage(), e);
      }
   }

   /**
    * Copies the base state of a statement of the same kind; every node is copied too.
    */
   protected void copyFrom(SqlStatement source) {
      dialectProcessor = source.dialectProcessor;
      table = copy(source.table);
      targetTable = copy(source.targetTable);
      tableName = source.tableName;
      values = copy(source.values);
      columns = copy(source.columns);
      criteria = copy(source.criteria);
      withClause = copy(source.withClause);
      comments = new ArrayList<String>(source.comments);
   }

   @Override
   protected Object[] parts() {
      return new Object[] {getWithClause(), getTable(), getTableName(), getColumns(), getCriteria()};
   }
}
