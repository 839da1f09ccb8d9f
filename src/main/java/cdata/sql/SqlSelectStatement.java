/*
 * Models a SELECT whose FROM list is a collection of tables. The first entry also serves as the
 * statement's main table through the getTable and setTable overrides, so the inherited table field
 * is not used. fromTables hands this list to SqlStatement, so alias lookup, join detection and
 * APPLY detection search every FROM table. clone and copyFrom copy the base state first, then this
 * class's clauses.
 */
package cdata.sql;

import java.util.List;

/**
 * SELECT [DISTINCT] columns [FROM tables] [WHERE criteria] [GROUP [EACH] BY ...] [HAVING ...]
 * [ORDER BY ...] [LIMIT ...] [OFFSET ...].
 */
public class SqlSelectStatement extends SqlQueryStatement {
   /**
    * Starts empty, so getTable returns null until setTable or setTables adds a table.
    */
   private SqlCollection<SqlTable> tables = new SqlCollection<SqlTable>();
   private SqlConditionNode havingClause;
   private boolean eachGroupBy;
   private SqlExpression offsetFetch;

   public SqlSelectStatement(Dialect dialect) {
      super(dialect);
   }

   public SqlSelectStatement(SqlCollection<SqlColumn> columns, SqlConditionNode criteria, SqlConditionNode havingClause,
         SqlCollection<SqlOrderSpec> orderBy, SqlCollection<SqlExpression> groupBy, boolean distinct, SqlTable table,
         SqlCollection<SqlValueExpression> parameters, boolean eachGroupBy, SqlExpression limitExpr,
         SqlExpression offsetExpr, boolean fromLast, Dialect dialect) {
      // The table goes through setTable, so it becomes the first FROM entry. The group-by list and
      // its EACH flag are set together, while offsetFetch is left null.
      super(dialect);
      setColumns(columns);
      setCriteria(criteria);
      this.havingClause = havingClause;
      setOrderBy(orderBy);
      setGroupByClause(groupBy, eachGroupBy);
      setDistinct(distinct);
      setTable(table);
      setParameterList(parameters);
      setLimitExpr(limitExpr);
      setOffsetExpr(offsetExpr);
      setFromLast(fromLast);
   }

   public SqlCollection<SqlTable> getTables() {
      return tables;
   }

   public void setTables(SqlCollection<SqlTable> tables) {
      this.tables = tables;
   }

   /**
    * Returns the live list, so a caller that changes it changes the FROM clause.
    */
   @Override
   List<SqlTable> fromTables() {
      return tables;
   }

   /**
    * The first table of the FROM clause.
    */
   @Override
   public SqlTable getTable() {
      return tables.isEmpty() ? null : tables.get(0);
   }

   /**
    * Replaces the first table of the FROM clause.
    */
   @Override
   public void setTable(SqlTable table) {
      // An empty list gets the table added, while a non-empty one keeps its other tables: for FROM
      // a, b, setTable(c) gives c, b.
      if (tables.isEmpty()) {
         tables.add(table);
      } else {
         tables.set(0, table);
      }
   }

   public SqlConditionNode getHavingClause() {
      return havingClause;
   }

   public void setHavingClause(SqlConditionNode havingClause) {
      this.havingClause = havingClause;
   }

   /**
    * True for the GROUP EACH BY form.
    */
   public boolean getEachGroupBy() {
      return eachGroupBy;
   }

   /**
    * Setting both together keeps the EACH flag from outliving the group-by list it was written
    * for.
    */
   public void setGroupByClause(SqlCollection<SqlExpression> groupBy, boolean eachGroupBy) {
      setGroupBy(groupBy);
      this.eachGroupBy = eachGroupBy;
   }

   /**
    * The FETCH count of OFFSET ... FETCH NEXT n ROWS ONLY.
    */
   public SqlExpression getOffsetFetch() {
      return offsetFetch;
   }

   public void setOffsetFetch(SqlExpression offsetFetch) {
      this.offsetFetch = offsetFetch;
   }

   @Override
   public Object clone() {
      // The null dialect is replaced by the source's in copyFrom.
      SqlSelectStatement copy = new SqlSelectStatement(null);
      copy.copyFrom(this);
      return copy;
   }

   @Override
   protected void copyFrom(SqlStatement source) {
      super.copyFrom(source);
      SqlSelectStatement select = (SqlSelectStatement)source;
      // The FROM list is copied, not shared, so editing the clone's tables leaves the original
      // untouched.
      tables = copy(select.tables);
      havingClause = copy(select.havingClause);
      eachGroupBy = select.eachGroupBy;
      offsetFetch = copy(select.offsetFetch);
   }

   /**
    * In visiting order: WITH, FROM, columns, WHERE, then the rest.
    */
   @Override
   protected Object[] parts() {
      // The base parts are not used: the main table is reached only through the tables list, and
      // the table name is not listed.
      return join(new Object[] {getWithClause(), tables, getColumns(), getCriteria(), havingClause, eachGroupBy, offsetFetch},
         queryParts());
   }
}
